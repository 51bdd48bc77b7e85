/*
 * Wraps one SoundPool with at most five streams. loadSound fills the sound-id fields for a group,
 * and play or playSound start a loaded id at a given volume unless the settings have sound turned
 * off.
 */
package app.assets;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.talsavo.bridgeTheWall.R;

import app.prefs.SettingsStore;

public class SoundManager {
    public Context context;
    public SettingsStore settings;
    public SoundPool soundPool;

    /**
     * Each id stays -1 until loadSound loads its group. play returns -1 for an id of -1 without
     * touching the pool.
     */
    public int buttonSoundId = -1;
    public int carRunningSoundId = -1;
    public int bridgeJointSoundId = -1;
    public int bridgeCreatedSoundId = -1;

    public SoundManager(Context context, SettingsStore settings) {
        this.context = context;
        this.settings = settings;
        // SoundPool.Builder needs API 21 or later. Older devices use the constructor with the
        // music stream and the same five-stream cap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .setMaxStreams(5)
                    .build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * The one volume is used for both channels and capped above at 1, so 2.5 plays at 1. loop true
     * passes -1 (repeat forever) to SoundPool and false passes 0. Returns the SoundPool stream id,
     * or -1 when skipped.
     */
    public int play(int id, float left, int priority, boolean loop) {
        if (id == -1) {
            return -1;
        }
        if (left > 1) { left = 1; }
        if (!this.settings.isSoundOn) { return -1; }
        return this.soundPool.play(id, left, left, priority, loop ? -1 : 0, 1);
    }

    /**
     * Group 0 loads the button sound and group 1 the three play-screen sounds. Any other group
     * loads nothing.
     */
    public void loadSound(int group) {
        if (group == 0) {
            buttonSoundId = soundPool.load(context, R.raw.button_sound, 1);
        } else if (group == 1) {
            carRunningSoundId = soundPool.load(context, R.raw.car_running, 1);
            bridgeJointSoundId = soundPool.load(context, R.raw.bridge_joint_added, 1);
            bridgeCreatedSoundId = soundPool.load(context, R.raw.bridge_created_sound, 1);
        }
    }

    /**
     * Plays once at full volume with priority 5.
     */
    public int playSound(int id) {
        return play(id, 1, 5, false);
    }
}
