/*
 * Keeps no state: trackView("Home") just writes the info line "view: Home".
 */
package com.wellaren.manager;

import android.util.Log;

/**
 * Stand-in for an analytics service, which this app can't reach here: it logs each view it
 * records under the tag "Analytics".
 */
public final class Analytics {

    public void trackView(String view) {
        Log.i("Analytics", "view: " + view);
    }
}
