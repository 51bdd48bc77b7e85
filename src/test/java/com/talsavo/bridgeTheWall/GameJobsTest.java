/*
 * Drives the launched game through each job a player can do, end to end: taps and Back presses go
 * through the activity's view and key dispatch, frames run by calling the renderer's draw
 * directly, and assertions read the renderer's screenState, its popups and the play screen's
 * fields. From these assertions, screenState 0 is play, 1 the menu, 2 paused, 3 quit, 4 help and 5
 * the score, matching the branches of the activity's Back handler. Most tests begin with launch(),
 * so only statics and saved preferences carry over between launches.
 */
package com.talsavo.bridgeTheWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.gfx.TextureLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * One test a job, each through TalsavoGameActivity as the program joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends GameTestBase {

    /**
     * Robolectric's shadow of the renderer's SoundPool records played resources, so a test can ask
     * whether a sound was played.
     */
    private ShadowSoundPool sounds() {
        return shadowOf(renderer.soundManager.soundPool);
    }

    /**
     * Returns the oldest Intent the activity started and not yet read, or null when there is none;
     * each call consumes one, so consecutive link taps are checked in order.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A score popup is taken as the sign that the car fell; the 400 cap is 400 fast frames, at
     * least 16 s of extra game time, so a run that never ends cannot hang the test.
     */
    private void driveUntilFallen() {
        for (int i = 0; i < 400 && renderer.scorePopup == null; i++) {
            fastFrame();
        }
    }

    @Test
    public void launchBuildsThePausedRunBehindTheMenu() {
        launch();
        assertSame(activity, TalsavoGameActivity.instance);
        assertEquals(1, renderer.phase);
        assertEquals(1, renderer.screenState);
        assertNotNull(renderer.menuPopup);
        assertTrue(game().paused);
        assertNotEquals(0, renderer.menuPopup.panel.texture);
        // 49 is Gravity.TOP (48) ORed with Gravity.CENTER_HORIZONTAL (1), the gravity onCreate
        // gives the banner.
        assertEquals(49, ((FrameLayout.LayoutParams) activity.bannerAd.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, activity.bannerAd.getVisibility());
    }

    @Test
    public void deviceWithoutEs2FinishesTheActivity() {
        // 0x10000 is GL ES 1.0 in the reqGlEsVersion encoding, so onCreate returns right after
        // building the view, before any banner or ad exists.
        setGlEsVersion(0x10000);
        TalsavoGameActivity started = Robolectric.buildActivity(TalsavoGameActivity.class).create().get();
        assertTrue(started.isFinishing());
        assertNull(started.surfaceView.getRenderer());
    }

    @Test
    public void soundButtonTogglesAndIsReadAtTheNextLaunch() {
        launch();
        // The tap at (40, 30) hits the sound button; it turns sound off, saves false under
        // isObjectSoundOn and makes playSound return -1, while the tap's own button sound is still
        // recorded.
        tap(40, 30);
        assertFalse(renderer.soundButton.visible);
        assertTrue(sounds().wasResourcePlayed(R.raw.button_sound));
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(app.getSharedPreferences(app.getString(R.string.saved_pref), Context.MODE_PRIVATE)
                .getBoolean("isObjectSoundOn", true));
        assertEquals(-1, renderer.soundManager.playSound(renderer.soundManager.buttonSoundId));

        // A second launch builds a new activity and renderer, so the sound setting has to come
        // back off from what was saved.
        launch();
        assertFalse(renderer.settings.isSoundOn);
        assertFalse(renderer.soundButton.visible);
    }

    @Test
    public void playClosesTheMenuAndTheCarDrives() {
        launch();
        play();
        assertEquals(0, renderer.screenState);
        assertNull(renderer.menuPopup);
        assertFalse(game().paused);
        float startX = game().car.originX;
        for (int i = 0; i < 20; i++) {
            fastFrame();
        }
        // Twenty fast frames count at least 800 ms more than they took, and in that time the car
        // must move more than 10 units.
        assertTrue(game().car.originX > startX + 10);
        // Each spinning wheel is drawn between its angle before the last step and its angle now.
        float front = game().car.frontWheelAngleDegrees / 57.295776f, rear = game().car.rearWheelAngleDegrees / 57.295776f;
        // 57.295776 is degrees per radian, turning the drawn angles back to radians; a product of
        // the two differences at or below zero (1e-6 allows float error) means the drawn angle
        // lies between the previous and the current body angle.
        assertTrue((front - game().car.frontWheelBody.getAngle()) * (front - game().car.previousFrontWheelAngle) < 1e-6f);
        assertTrue((rear - game().car.rearWheelBody.getAngle()) * (rear - game().car.previousRearWheelAngle) < 1e-6f);
    }

    @Test
    public void helpAnimatesAndClosesToTheMenu() {
        launch();
        tap(300, 414);
        assertEquals(4, renderer.screenState);
        assertEquals(0, renderer.helpPopup.sheet.frameIndex);
        // Moving lastFrameTime back 340 ms makes the next frame count that much elapsed time,
        // enough to step the help sheet from frame 0 to 1; the tap at (815, 467) then closes help
        // back to the menu.
        renderer.lastFrameTime -= 340;
        frame();
        assertEquals(1, renderer.helpPopup.sheet.frameIndex);
        tap(815, 467);
        assertEquals(1, renderer.screenState);
        assertNull(renderer.helpPopup);
    }

    @Test
    public void shareOpensAChooserWithTheTextAndTheAppName() {
        launch();
        // Share at (380, 414) starts a chooser wrapping an ACTION_SEND whose subject is the app
        // name and whose text ends with this package's id parameter.
        tap(380, 414);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.talsavo.bridgeTheWall"));
    }

    @Test
    public void rateOpensThisPackagesStorePage() {
        launch();
        // Rate at (445, 414) starts an ACTION_VIEW on the store details page for this package.
        tap(445, 414);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("details?id=com.talsavo.bridgeTheWall"));
    }

    @Test
    public void moreGamesAndWebsiteOpenLinksAndTheGameGoesOnWithoutAnApp() {
        launch();
        tap(620, 414);
        assertTrue(nextStarted().getDataString().contains("developer?id="));
        tap(545, 414);
        assertTrue(nextStarted().getDataString().contains("sites.google.com"));

        // With checkActivities(true) Robolectric refuses to start activities that no installed app
        // resolves, so the same two taps now start nothing; the menu stays up and play still
        // works, so the failed start does not end the game.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(620, 414);
        tap(545, 414);
        assertNull(nextStarted());
        assertEquals(1, renderer.screenState);
        play();
        assertEquals(0, renderer.screenState);
    }

    @Test
    public void drivingScrollsScoresSpeedsUpAndSpawnsAndRemovesWalls() {
        launch();
        play();
        buildFirstBridge();
        // Stops once the car passes x 960, or after 300 frames.
        for (int i = 0; i < 300 && game().car.originX < 960; i++) {
            fastFrame();
        }
        assertEquals(0, renderer.screenState);
        // The camera keeps the car at screen x 240: offset = 240 - car x, so a car at 960 gives an
        // offset of -720.
        assertEquals(240 - game().car.originX, game().cameraOffset.x, 0.01f);
        // Score is whole metres of 40 units each: an offset of -720 gives 18, shown as "18m".
        assertEquals((int) Math.abs(game().cameraOffset.x / 40), game().score);
        assertEquals(game().score + "m", game().scoreDisplay.text);
        assertTrue(game().skyBackground.scrollX < 0 && game().mountainBackground.scrollX < 0);
        // By this distance the car's motorSpeed is 5.3, and the front joint's motor runs at the
        // same speed.
        assertEquals(5.3f, game().car.motorSpeed, 0.001f);
        assertEquals(5.3f, game().car.frontMotor.m_motorSpeed, 0.001f);
        // Platform 0 now starts at x 700, the left end of the second wall tapped in
        // buildFirstBridge, so the first wall has been removed; a new wall lies at 1250 or beyond
        // and the crossed bridge is gone as well.
        assertEquals(700, game().platforms.get(0).x, 0);
        assertTrue(game().platforms.get(game().platforms.size() - 1).x >= 1250);
        assertTrue(game().ropes.isEmpty());
    }

    @Test
    public void tappingFacingEndsBuildsABridgeTheCarCrosses() {
        launch();
        play();
        // The second wall's left end is tapped first: it is marked and plays the joint sound but
        // builds nothing, and the bridge appears only when the facing end of the first wall
        // follows, so either order of taps works.
        tapWallEnd(700, 325);
        assertTrue(game().platforms.get(1).touchingLeft);
        assertTrue(sounds().wasResourcePlayed(R.raw.bridge_joint_added));
        assertTrue(game().ropes.isEmpty());
        tapWallEnd(550, 285);
        assertTrue(game().platforms.get(0).touchingRight);
        assertEquals(1, game().ropes.size());
        assertTrue(sounds().wasResourcePlayed(R.raw.bridge_created_sound));
        // The car must get past x 760 while y stays under 330, so it has not dropped below the
        // tapped end at 325, and no score popup may open.
        for (int i = 0; i < 200 && game().car.originX < 760; i++) {
            fastFrame();
        }
        assertTrue(game().car.originX >= 760);
        assertTrue(game().car.originY < 330);
        assertNull(renderer.scorePopup);
    }

    @Test
    public void fallShowsTheScoreThenReplayOrMenu() {
        launch();
        play();
        driveUntilFallen();
        assertEquals(5, renderer.screenState);
        assertEquals(game().score + "m", renderer.scorePopup.scoreDisplay.text);
        // (425, 420) is replay: the run restarts unpaused with the car back at x 240; (595, 420)
        // is the way back to the menu.
        tap(425, 420);
        assertEquals(0, renderer.screenState);
        assertNull(renderer.scorePopup);
        assertFalse(game().paused);
        assertEquals(240, game().car.originX, 1);

        driveUntilFallen();
        tap(595, 420);
        assertEquals(1, renderer.screenState);
        assertNotNull(renderer.menuPopup);
    }

    @Test
    public void fallWithALoadedAdShowsItFirstAndTheScoreWhenItCloses() {
        launch();
        // Setting lastAdTime to 0 lets the fall show the ad that onCreate loaded.
        renderer.lastAdTime = 0L;
        play();
        driveUntilFallen();
        assertTrue(renderer.adShown);
        assertEquals(0, renderer.screenState);
        assertFalse(activity.isFullScreenAdLoaded());
        // show() used up the ad and posted the close to the main looper, so the score screen
        // waits; idling the looper runs onInterstitialAdClosed, and the next frame opens
        // screenState 5.
        shadowOf(Looper.getMainLooper()).idle();
        frame();
        assertEquals(5, renderer.screenState);
    }

    @Test
    public void pauseButtonOpensThePausedPopupWithResumeRestartAndMenu() {
        launch();
        play();
        // (40, 500) is the pause button; in the popup (330, 295) resumes, (505, 295) restarts with
        // the car back at x 240 and (675, 295) goes to the menu, which leaves the run paused
        // behind it.
        tap(40, 500);
        assertEquals(2, renderer.screenState);
        assertTrue(game().paused);
        tap(330, 295);
        assertEquals(0, renderer.screenState);
        assertFalse(game().paused);

        for (int i = 0; i < 5; i++) {
            fastFrame();
        }
        tap(40, 500);
        tap(505, 295);
        assertEquals(0, renderer.screenState);
        assertFalse(game().paused);
        assertEquals(240, game().car.originX, 1);

        tap(40, 500);
        tap(675, 295);
        assertEquals(1, renderer.screenState);
        assertTrue(game().paused);
    }

    @Test
    public void backActsOnTheScreenOnTop() {
        launch();
        play();
        // Back from play opens paused and Back again resumes; from the menu Back opens quit and
        // Back again closes it; with help open Back returns to the menu, and the activity never
        // finishes.
        pressBack();
        assertEquals(2, renderer.screenState);
        pressBack();
        assertEquals(0, renderer.screenState);
        assertFalse(game().paused);

        tap(40, 500);
        tap(675, 295);
        pressBack();
        assertEquals(3, renderer.screenState);
        pressBack();
        assertEquals(1, renderer.screenState);
        tap(300, 414);
        pressBack();
        assertEquals(1, renderer.screenState);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void quitPopupYesFinishesAndNoReturnsToTheMenu() {
        launch();
        pressBack();
        // (550, 345) is No and returns to the menu with the quit popup dropped; (375, 345) is Yes
        // and finishes the activity.
        tap(550, 345);
        assertEquals(1, renderer.screenState);
        assertNull(renderer.quitPopup);
        pressBack();
        tap(375, 345);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingStopsUpdatesAndReturningPausesTheRunAndReloadsTextures() {
        launch();
        play();
        fastFrame();
        // controller.pause() runs onPause; updateReady and drawReady are then false, and a frame
        // leaves the car where it was.
        controller.pause();
        assertFalse(renderer.updateReady);
        assertFalse(renderer.drawReady);
        float x = game().car.originX;
        frame();
        assertEquals(x, game().car.originX, 0);

        int body = game().car.bodyTexture;
        // Calling onSurfaceCreated again, as the GL thread does for a new context, reloads
        // textures: the car gets a new handle, and the cache holds it under the path with an
        // asset_ prefix.
        renderer.onSurfaceCreated(null, null);
        assertNotEquals(body, game().car.bodyTexture);
        assertEquals(game().car.bodyTexture, (int) TextureLoader.cache.get("asset_img/play_screen/car_body.png"));
        assertEquals((int) TextureLoader.cache.get("asset_img/common/sound_button_on.png"), renderer.soundButton.texture);

        // The first frame after resume pauses the run and shows the paused popup instead of going
        // straight back into play.
        controller.resume();
        frame();
        assertEquals(2, renderer.screenState);
        assertTrue(game().paused);

        // Losing window focus stops updates but keeps drawing.
        controller.windowFocusChanged(false);
        assertFalse(renderer.updateReady);
        assertTrue(renderer.drawReady);
    }

    @Test
    public void networkBroadcastsReachTheReceiver() {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The manifest receiver for CONNECTIVITY_ACTION must be a NetworkReceiver; sending the
        // broadcast and idling the main looper passes only if its onReceive does not throw.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).get(0) instanceof NetworkReceiver);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
