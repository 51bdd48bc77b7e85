/*
 * Shows the quit confirmation: an overlay and a panel drawn at the same place, plus yes and no
 * buttons that receive touches. The popup is active from construction, so touches count at once.
 * Each finger lift is converted to world coordinates with game.toWorldPoint and offered to both
 * buttons. update marks the popup finished and plays the button sound while it is active.
 */
package app.game.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import app.assets.GameRenderer;
import app.assets.TextureBunch;
import app.graphics.sprite.Button;
import app.graphics.sprite.Sprite;

public class QuitPopup extends Screen {

    public GameRenderer game;
    public Sprite overlay;
    public Sprite panel;
    public Button yesButton;
    public Button noButton;
    public boolean opened = false;
    public boolean closed = false;

    public QuitPopup(GameRenderer game) {
        super();

        this.game = game;

        TextureBunch.loadTextures(TextureBunch.quitPopupTextures);

        this.overlay = new Sprite(new PointF(60, 60), "img/common/popup_transparent_bg.png", new PointF(1024, 1024), new PointF(840, 420));
        // Same position and sizes as the overlay; drawn second, so it lies over it.
        this.panel = new Sprite(new PointF(60, 60), "img/quit_popup/quit_popup_bg.png", new PointF(1024, 1024), new PointF(840, 420));

        this.yesButton = new Button(new PointF(330, 300), new PointF(90, 90));
        this.noButton = new Button(new PointF(505, 300), new PointF(90, 90));

        super.active = true;
    }

    @Override
    public void update() {
        super.update();
        if(super.active) {
            game.soundManager.playSound(game.soundManager.buttonSoundId);
        }
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        Log.d("QuitPopup", "onTouchEvent");
        // Only ACTION_UP counts, so a tap is handled once, on release; down and move events are
        // dropped.
        if(!super.active || motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        PointF position = game.toWorldPoint(motionEvent.getX(), motionEvent.getY());
        yesButton.handleTouch(position, game.soundManager);
        noButton.handleTouch(position, game.soundManager);
    }

    public void draw(GameRenderer game) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(game.alphaUniform, 1);

        overlay.draw(game);
        panel.draw(game);
    }
}
