/*
 * Builds the start popup: it loads its textures, then places the overlay, a smaller panel and six
 * buttons at fixed screen coordinates. The popup is active from construction; each update marks it
 * finished and plays the button sound while it stays active. draw sets texture unit 0 and full
 * alpha before rendering.
 */
package app.game.screen;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.assets.GameRenderer;
import app.assets.TextureBunch;
import app.graphics.sprite.Button;
import app.graphics.sprite.Sprite;

/**
 * Start popup with the Play, Help, Share, Rate, Website and More games buttons. draw shows only
 * the overlay and panel.
 */
public class StartPopup extends Screen {

    public GameRenderer game;
    public Sprite overlay;
    public Sprite panel;
    public Button helpButton;
    public Button shareButton;
    public Button rateButton;
    public Button websiteButton;
    public Button moreGamesButton;
    public Button playButton;
    public boolean opened = false;
    public boolean closed = false;

    public StartPopup(GameRenderer game) {
        super();

        this.game = game;

        TextureBunch.loadTextures(TextureBunch.startPopupTextures);

        // The overlay spans 800 by 480 from (60, 80). The panel, 503 by 400, starts at (200, 80),
        // so it sits inside the overlay.
        this.overlay = new Sprite(new PointF(60, 80), "img/common/popup_transparent_bg.png", new PointF(1024, 1024), new PointF(800, 480));
        this.panel = new Sprite(new PointF(200, 80), "img/start_popup/start_popup_bg.png", new PointF(503, 400), new PointF(503, 400));

        // The play button is the large 318 by 214 area; the five small ones below are 70 by 76
        // each at y 376.
        this.playButton = new Button(new PointF(171, 84), new PointF(318, 214));

        // The small buttons by x: help 280, share 340, rate 410, website 510, more games 585.
        // Assignment order does not matter.
        this.helpButton = new Button(new PointF(280, 376), new PointF(70, 76));
        this.shareButton = new Button(new PointF(340, 376), new PointF(70, 76));
        this.rateButton = new Button(new PointF(410, 376), new PointF(70, 76));
        this.moreGamesButton = new Button(new PointF(585, 376), new PointF(70, 76));
        this.websiteButton = new Button(new PointF(510, 376), new PointF(70, 76));

        // Set last, once every sprite and button exists.
        super.active = true;
    }

    @Override
    public void update() {
        super.update();
        // The button sound repeats on each update, since active stays true.
        if(super.active) {
            game.soundManager.playSound(game.soundManager.buttonSoundId);
        }
    }

    public void draw(GameRenderer game) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(game.alphaUniform, 1);

        overlay.draw(game);
        panel.draw(game);
    }
}
