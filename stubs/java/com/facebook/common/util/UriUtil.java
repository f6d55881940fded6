/*
 * Stand-in for Fresco's UriUtil (com.facebook.fresco), whose image pipeline is native code that
 * this host can't load: only the member this app calls.
 */
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {

    private UriUtil() {
    }

    /** A res: Uri of an app resource, as SimpleDraweeView reads it. */
    public static Uri getUriForResourceId(int resourceId) {
        return Uri.parse("res:///" + resourceId);
    }
}
