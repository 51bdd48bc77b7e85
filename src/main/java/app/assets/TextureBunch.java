/*
 * Lists the texture assets of each screen and popup as rows of path plus two wrap-mode names. It
 * loads or unloads a whole list through TextureLoader. Wrap modes stay strings until toWrapMode
 * turns them into GL constants at load time.
 */
package app.assets;

import android.opengl.GLES20;
import android.util.Log;

import app.gfx.TextureLoader;

public class TextureBunch {
    /**
     * Each row is {asset path, first wrap mode, second wrap mode}, passed to loadAsset in that
     * order. loadTextures reads indices 0 to 2, so every row needs all three entries.
     */
    public static final String[][] commonTextures = {
            {"img/common/popup_transparent_bg.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
            {"img/common/sound_button_on.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
            {"img/common/sound_button_off.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
            {"img/common/progress_animation_circle.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
            {"img/common/progress_animation_back.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"}
    };

    /**
     * The two backgrounds and the wall repeat along the first wrap axis and clamp along the
     * second. Every other play-screen texture clamps on both.
     */
    public static final String[][] playScreenTextures = {
            {"img/play_screen/background_mountain.png", "MIRRORED_REPEAT", "CLAMP_TO_EDGE"},
            {"img/play_screen/background_sky.png", "MIRRORED_REPEAT", "CLAMP_TO_EDGE"},
            {"img/play_screen/car_body.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
            {"img/play_screen/car_wheel.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
            {"img/play_screen/wall.png", "REPEAT", "CLAMP_TO_EDGE"},
            {"img/play_screen/bridge_joint.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
            {"img/play_screen/bridge_block.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
            {"img/play_screen/score_num_sprite.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
    };

    public static final String[][] startPopupTextures = {
            {"img/start_popup/start_popup_bg.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"}
    };

    public static final String[][] pausedPopupTextures = {
            {"img/paused_popup/paused_popup_bg.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"}
    };

    public static final String[][] quitPopupTextures = {
            {"img/quit_popup/quit_popup_bg.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"}
    };

    public static final String[][] helpPopupTextures = {
            {"img/help_popup/help_popup_bg.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
            {"img/help_popup/help_sprite.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
    };

    public static final String[][] scorePopupTextures = {
            {"img/score_popup/score_popup_bg.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
            {"img/score_popup/score_num_sprite.png", "CLAMP_TO_EDGE", "CLAMP_TO_EDGE"},
    };

    /**
     * Any name other than the two repeats, including "CLAMP_TO_EDGE", falls to GL_CLAMP_TO_EDGE. A
     * null mode throws NullPointerException, because a switch on a String calls hashCode.
     */
    public static int toWrapMode(String mode) {
        switch (mode) {
            case "REPEAT" :
                return GLES20.GL_REPEAT;

            case "MIRRORED_REPEAT" :
                return GLES20.GL_MIRRORED_REPEAT;

            default :
                return GLES20.GL_CLAMP_TO_EDGE;
        }
    }

    /**
     * The ids that loadAsset returns are not kept here. Classes such as Car and Wall call
     * loadAsset again with the same path to get their own ids.
     */
    public static void loadTextures(String[][] textures) {
        for (int i = 0; i < textures.length; i++) {
            TextureLoader.loadAsset(
                    textures[i][0],
                    toWrapMode(textures[i][1]),
                    toWrapMode(textures[i][2])
            );
        }
    }

    /**
     * Logs each path and then calls unloadAsset on it.
     */
    public static void unloadTextures(String[][] textures) {
        // Only column 0 is read, so the wrap-mode strings play no part in unloading.
        for (int i = 0; i < textures.length; i++) {
            Log.d("BunchTextureLoader", textures[i][0]);
            TextureLoader.unloadAsset(textures[i][0]);
        }
    }
}
