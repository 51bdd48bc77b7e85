package app.game.screen;

import app.assets.GameRenderer;
import app.assets.TextureBunch;
import app.graphics.sprite.Button;
import app.graphics.sprite.Sprite;
import app.graphics.sprite.SpriteSheet;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Help overlay made of a dimmer, a background, one animated sheet frame and a close button.
 */
public class HelpPopup extends Screen {

    public GameRenderer game;
    public boolean dismissed = false;

    public Sprite background;
    public Button closeButton;
    public SpriteSheet sheet;
    public Sprite dimmer;

    public HelpPopup(GameRenderer game) {
        this.game = game;
        // Textures are loaded before the sprites below fetch them by path.
        TextureBunch.loadTextures(TextureBunch.helpPopupTextures);

        // The dimmer and background share one rectangle, 60..900 by 60..480. The dimmer is drawn
        // first so the background lies on top.
        dimmer = new Sprite(new PointF (60, 60),
                "img/common/popup_transparent_bg.png",
                new PointF(1024, 1024),
                new PointF(840, 420));

        background = new Sprite(new PointF (60, 60),
                "img/help_popup/help_popup_bg.png",
                new PointF(1024, 1024),
                new PointF(840, 420));
        sheet = new SpriteSheet(new PointF(650, 200));
        // The close button spans 740..890 by 442..492, in world units.
        closeButton = new Button(new PointF(740, 442), new PointF(150, 50));
        active = true;

    }


    @Override
    public void update() {
        super.update();
        if (this.active){
            game.soundManager.playSound(game.soundManager.buttonSoundId);
        }
    }

    public void onTouchEvent(MotionEvent event) {
        Log.d("HelpPopup", "onTouchEvent");
        if (this.active)
        {
            switch (event.getAction()) {
                // Only ACTION_UP counts, so a press registers on release. The touch is converted
                // to world coordinates to match the button rectangles.
                case MotionEvent.ACTION_UP:
                    PointF pos = game.toWorldPoint(event.getX(), event.getY());
                    closeButton.handleTouch(pos, game.soundManager);
                    break;
            }

        }

    }

    public void draw(GameRenderer renderer) {
        // Sprite.draw binds to the active unit while the sampler reads unit 0, so unit 0 must be
        // active first.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(renderer.alphaUniform, 1);
        dimmer.draw(renderer);
        background.draw(renderer);
        //Draw Sprite Sheet
        SpriteSheet s = sheet;
        // This draws the current frame inline, with the same 20-byte interleaved layout as
        // Sprite.draw. frameIndex must be in 0..7.
        s.frames[s.frameIndex].position(0);
        GLES20.glVertexAttribPointer(renderer.positionAttrib,
                3, GLES20.GL_FLOAT, false,
                5*4, s.frames[s.frameIndex]);
        s.frames[s.frameIndex].position(3);
        // (# of coordinate values * 4 bytes per float)
        GLES20.glVertexAttribPointer(renderer.texCoordsAttrib, 2,
                GLES20.GL_FLOAT, false,
                5*4, s.frames[s.frameIndex]);
        // reset the Model Matrix to the Identitiy Matrix
        Matrix.setIdentityM(renderer.modelMatrix, 0);
        // repositioning
        Matrix.translateM(renderer.modelMatrix, 0,
                s.position.x, s.position.y, 1.0f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(renderer.modelViewMatrix, 0, renderer.viewMatrix,
                0, renderer.modelMatrix, 0);
        Matrix.multiplyMM(renderer.mvpMatrix, 0, renderer.projectionMatrix,
                0, renderer.modelViewMatrix, 0);
        // send the modelviewprojection matrix to the shader
        GLES20.glUniformMatrix4fv(renderer.matrixUniform, 1, false,
                renderer.mvpMatrix, 0);

        // Let's set our texture as being active
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // bind the texture to be used
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, s.texture);
        // set the textureUniform handle in the shader to 0
        // so our shader knows to
        // use the texture stored in GL_TEXTURE0
        GLES20.glUniform1i(renderer.textureUniform, 0);
        // This must be set after Sprite.draw calls, which set alpha themselves, and before the
        // draw call below.
        GLES20.glUniform1f(renderer.alphaUniform, s.alpha);

        // drawing the sprite
        // 6 = number of elements (2 triangles)
        // GLES20.GL_UNSIGNED_SHORT = the index's type (shorts)
        // indexBuffer = pointer to the index array
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                GLES20.GL_UNSIGNED_SHORT, s.indexBuffer);
    }

}
