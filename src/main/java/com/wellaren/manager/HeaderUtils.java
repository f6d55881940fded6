/*
 * Turns the current configuration locale into a language tag for an Accept-Language header.
 */
package com.wellaren.manager;

import android.content.Context;

public final class HeaderUtils {

    private HeaderUtils() {
    }

    /** The device's language, as an Accept-Language value such as "en-US". */
    public static String getAcceptLanguage(Context context) {
        return context.getResources().getConfiguration().locale.toLanguageTag();
    }
}
