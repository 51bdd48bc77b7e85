/*
 * A rectangular hit area: handleTouch marks an enabled button pressed and plays the button sound
 * when the point lies strictly inside it.
 */
package app.graphics.sprite;

import app.assets.SoundManager;

import android.graphics.PointF;

public class Button {
    public PointF position;
    public PointF size;
    public boolean enabled = true;
    public boolean pressed = false;

    public Button(PointF position, PointF size) {
        this.position = position;
        this.size = size;
    }

    public void handleTouch(PointF touchPos, SoundManager soundManager) {
        if (enabled) {
            // The bounds are exclusive. With position (285,250) and size 90, a touch at x 285 or
            // 375 misses, while (300,260) hits; pressed is never cleared here.
            if (touchPos.x > position.x &&
                    touchPos.x < position.x + size.x &&
                    touchPos.y > position.y &&
                    touchPos.y < position.y + size.y ) {
                pressed = true;
                soundManager.playSound(soundManager.buttonSoundId);
            }
        }

    }
}
