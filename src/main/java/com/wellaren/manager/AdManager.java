/*
 * Puts one banner labelled "Ad" into a given container, replacing whatever it held. The activity
 * is kept only to build views and read the screen density.
 */
package com.wellaren.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for an ad network, which this app can't reach here: loadAd shows a plain banner
 * placeholder in the given container.
 */
public final class AdManager {

    private final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(ViewGroup container) {
        TextView banner = new TextView(this.activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(255, 213, 79));
        // 50 dp in pixels: density 2.0 gives 100 px, and the cast drops any fraction.
        banner.setMinHeight((int) (50 * this.activity.getResources().getDisplayMetrics().density));
        container.removeAllViews();
        container.addView(banner);
    }
}
