/*
 * Looks up a MIME type from a URL's extension, first in Android's MimeTypeMap and then in the
 * JDK's file-name table.
 */
package com.wellaren.util;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;

public final class MimeUtils {

    private MimeUtils() {
    }

    /** The type that the URL's extension names, or null. */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Lower-cased because the map's lookup is case-sensitive, so "PDF" finds the same entry as
        // "pdf".
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        // The JDK table works from a file name, hence the made-up "file." prefix.
        return type != null ? type : URLConnection.guessContentTypeFromName("file." + extension);
    }
}
