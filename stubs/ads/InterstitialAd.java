package ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for an ad network's full-screen interstitial, which is not rebuilt here. load() makes
 * one ready; show() uses it up, displays nothing and, as a user closing the ad would, reports the
 * close on the main looper.
 */
public class InterstitialAd {

    public interface Listener {
        void onAdClosed();
    }

    public Listener listener;
    public volatile boolean loaded = false;
    public Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialAd(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = true;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(listener::onAdClosed);
    }
}
