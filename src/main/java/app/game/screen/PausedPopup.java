/*
 * Pause overlay: the constructor loads the popup's textures and builds a dimmer sprite, a panel
 * sprite and three square touch buttons. While active, it sends finger-lift touches to the buttons
 * and draws the two sprites. A hit is recorded only in that button's own pressed flag; the three
 * pending fields are never set by this class.
 */
package app.game.screen;

import app.assets.GameRenderer;
import app.assets.TextureBunch;
import app.graphics.sprite.Button;
import app.graphics.sprite.Sprite;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

public class PausedPopup  extends Screen {

    public GameRenderer game;
    public boolean pendingMenu = false;
    public boolean pendingRestart = false;
    public boolean pendingResume = false;

    public Sprite pausedPanel;
    public Button resumeButton;
    public Button restartButton;
    public Button menuButton;
    public Sprite dimmer;

    public PausedPopup(GameRenderer game) {
        this.game = game;
        TextureBunch.loadTextures(TextureBunch.pausedPopupTextures);

        // The dimmer and the panel share origin (60,80) and size 840x420, so the dimmer covers
        // exactly the panel's area; both pass 1024x1024 as the atlas size.
        dimmer = new Sprite(new PointF (60, 80),
                "img/common/popup_transparent_bg.png",
                new PointF(1024, 1024),
                new PointF(840, 420));

        pausedPanel = new Sprite(new PointF (60, 80),
                "img/paused_popup/paused_popup_bg.png",
                new PointF(1024, 1024),
                new PointF(840, 420));

        // The buttons are 90x90 squares in one row at y 250, with left edges 285, 460 and 630, in
        // the same world space that toWorldPoint returns.
        resumeButton = new Button(new PointF(285, 250), new PointF(90, 90));
        restartButton = new Button(new PointF(460, 250), new PointF(90, 90));
        menuButton = new Button(new PointF(630, 250), new PointF(90, 90));
        active = true;

    }


    @Override
    public void update() {
        super.update();
        // The button sound plays on every update call while active, not once per press.
        if (this.active){
            game.soundManager.playSound(game.soundManager.buttonSoundId);
        }
    }

    public void onTouchEvent(MotionEvent event) {
        Log.d("PausedPopup", "onTouchEvent");
        if (this.active)
        {
            switch (event.getAction()) {
                // Only a finger lift is handled, converted from screen pixels to world space
                // first. All three buttons are tested, but their spans (285-375, 460-550, 630-720)
                // never overlap, so at most one becomes pressed.
                case MotionEvent.ACTION_UP:
                    PointF pos = game.toWorldPoint(event.getX(), event.getY());
                    resumeButton.handleTouch(pos, game.soundManager);
                    restartButton.handleTouch(pos, game.soundManager);
                    menuButton.handleTouch(pos, game.soundManager);
                    break;
            }

        }

    }
    public void draw(GameRenderer renderer) {
        // Unit 0 is selected here because Sprite.draw binds its texture and points the sampler at
        // unit 0 without choosing a unit itself.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(renderer.alphaUniform, 1);
        // The dimmer is drawn before the panel so the panel lands on top.
        dimmer.draw(renderer);
        pausedPanel.draw(renderer);

    }
}
