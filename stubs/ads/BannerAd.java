package ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for an ad network's banner, which is not rebuilt here: a plain grey 320 x 50 dp strip
 * with the word AD. The activity sets its gravity and visibility.
 */
public class BannerAd extends TextView {

    public BannerAd(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (320 * density));
        setMinimumHeight((int) (50 * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFBDBDBD);
        setTextColor(0xFF212121);
        setText("AD");
    }
}
