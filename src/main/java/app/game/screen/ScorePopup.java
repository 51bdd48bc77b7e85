/*
 * Shows the final score: an overlay, a panel and a label reading the score followed by m, with
 * left and right buttons. The popup is active from construction. Each finger lift is converted to
 * world coordinates and offered to both buttons. draw renders the overlay, then the panel, then
 * the label, so the label lies on top.
 */
package app.game.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import app.assets.GameRenderer;
import app.assets.TextureBunch;
import app.gfx.TextLabel;
import app.graphics.sprite.Button;
import app.graphics.sprite.Sprite;

public class ScorePopup extends Screen {

    public GameRenderer game;
    public Sprite overlay;
    public Sprite panel;
    public TextLabel scoreDisplay;
    public Button leftButton;
    public Button rightButton;
    public boolean opened = false;
    public boolean closed = false;

    public ScorePopup(GameRenderer game, int score) {
        super();

        this.game = game;

        TextureBunch.loadTextures(TextureBunch.scorePopupTextures);

        this.overlay = new Sprite(new PointF(60, 80), "img/common/popup_transparent_bg.png", new PointF(1024, 1024), new PointF(840, 420));
        this.panel = new Sprite(new PointF(60, 80), "img/score_popup/score_popup_bg.png", new PointF(1024, 1024), new PointF(840, 420));
        // Example: a score of 42 gives the text 42m.
        this.scoreDisplay = new TextLabel(501, 310, score + "m", "0123456789m", "img/score_popup/score_num_sprite.png", 512, 64, 43, 55, 5, 5);

        this.leftButton = new Button(new PointF(380, 375), new PointF(90, 90));
        this.rightButton = new Button(new PointF(550, 375), new PointF(90, 90));

        super.active = true;
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        Log.d("ScorePopup", "onTouchEvent");
        // Events are ignored while inactive, and any event other than a finger lift is ignored.
        if(!super.active || motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        PointF position = game.toWorldPoint(motionEvent.getX(), motionEvent.getY());
        leftButton.handleTouch(position, game.soundManager);
        rightButton.handleTouch(position, game.soundManager);
    }

    public void draw(GameRenderer game) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(game.alphaUniform, 1);

        overlay.draw(game);
        panel.draw(game);
        scoreDisplay.draw(game);
    }
}
