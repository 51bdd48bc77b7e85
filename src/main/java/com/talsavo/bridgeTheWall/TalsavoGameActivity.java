package com.talsavo.bridgeTheWall;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import ads.BannerAd;
import ads.InterstitialAd;

import app.assets.GameRenderer;

/**
 * The start: shows the GameSurfaceView with the banner over it and serves the renderer's ad calls,
 * which come on the GL thread and are moved to the UI thread.
 */
public class TalsavoGameActivity extends Activity {
    /**
     * TextureLoader reads the assets through this.
     */
    public static TalsavoGameActivity instance;

    public GameSurfaceView surfaceView;
    public BannerAd bannerAd;
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        surfaceView = new GameSurfaceView(this);
        // Without GL ES 2.0 the view has finished the activity and made no renderer.
        if (isFinishing()) {
            return;
        }
        bannerAd = new BannerAd(this);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(surfaceView);
        layout.addView(bannerAd, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
        interstitialAd = new InterstitialAd(((GameRenderer) surfaceView.getRenderer())::onInterstitialAdClosed);
        interstitialAd.load();
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
    }

    /**
     * Back goes to the screen on top, whose update() sets finished for the next drawn frame. The
     * activity itself does not finish here.
     */
    @Override
    public void onBackPressed() {
        GameRenderer renderer = (GameRenderer) surfaceView.getRenderer();
        switch (renderer.screenState) {
            case 0:
                if (renderer.game != null) {
                    renderer.game.update();
                }
                break;
            case 1:
                renderer.menuPopup.update();
                break;
            case 2:
                renderer.pausedPopup.update();
                break;
            case 3:
                renderer.quitPopup.update();
                break;
            case 4:
                renderer.helpPopup.update();
                break;
            case 5:
                renderer.scorePopup.update();
                break;
        }
    }

    public boolean isFullScreenAdLoaded() {
        return interstitialAd.loaded;
    }

    public void loadFullScreenAd() {
        runOnUiThread(interstitialAd::load);
    }

    public void showFullScreenAd() {
        runOnUiThread(interstitialAd::show);
    }

    public void setBannerAdGravity(final int gravity) {
        runOnUiThread(() -> {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerAd.getLayoutParams();
            params.gravity = gravity;
            bannerAd.setLayoutParams(params);
        });
    }

    public void setBannerAdVisible(final boolean visible) {
        runOnUiThread(() -> bannerAd.setVisibility(visible ? View.VISIBLE : View.GONE));
    }
}
