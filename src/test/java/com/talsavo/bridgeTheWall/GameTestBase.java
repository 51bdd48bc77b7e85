package com.talsavo.bridgeTheWall;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.assets.GameRenderer;
import app.game.screen.PlayScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as the system would and plays the GL thread's part: the renderer gets a
 * 960 x 540 surface, and each frame is one onDrawFrame.
 */
public abstract class GameTestBase {
    public ActivityController<TalsavoGameActivity> controller;
    public TalsavoGameActivity activity;
    public GameRenderer renderer;

    public static void setGlEsVersion(int version) {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf(manager).setDeviceConfigurationInfo(info);
    }

    /** Launches the activity and draws the first frame, which opens the menu. */
    public void launch() {
        setGlEsVersion(0x20000);
        controller = Robolectric.buildActivity(TalsavoGameActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        renderer = (GameRenderer) activity.surfaceView.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 960, 540);
        frame();
    }

    public void frame() {
        renderer.onDrawFrame(null);
    }

    /** A frame that counts 40 ms more than it took, so several physics steps run in it. */
    public void fastFrame() {
        renderer.lastFrameTime -= 40;
        frame();
    }

    public PlayScreen game() {
        return renderer.game;
    }

    public void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        activity.surfaceView.onTouchEvent(event);
        event.recycle();
    }

    /** A tap at a surface point, then the frame that reads it. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** Play on the menu, and the run starts. */
    public void play() {
        tap(330, 191);
    }

    /** Taps the facing ends of the first two walls, right end of the left one first. */
    public void buildFirstBridge() {
        tapWallEnd(550, 285);
        tapWallEnd(700, 325);
    }

    /** Taps a world point of the play screen where the camera now shows it. */
    public void tapWallEnd(float worldX, float worldY) {
        tap(worldX + game().cameraOffset.x, worldY + game().cameraOffset.y);
    }

    /** The Back key as the system sends it, then the frame that reads it. */
    public void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }
}
