/*
 * Moves stream contents around. getPath turns a Uri into a local file path, copying non-file
 * content into the cache folder, and readText reads a whole stream into a UTF-8 string. Both use
 * the private copy loop and close the input stream they read.
 */
package com.wellaren.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * A file: Uri's own path; any other Uri's content is copied into the cache folder first.
     */
    public static String getPath(Context context, Uri uri) {
        // A file: Uri is already local, so its path is returned with no copy.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The copy is named after the Uri's last segment, so a content Uri ending in /photo.png
        // becomes photo.png in the cache folder, and a later Uri with the same last segment
        // overwrites it.
        File file = new File(context.getCacheDir(), uri.getLastPathSegment());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException ex) {
            // Wrapped so callers need no throws clause; the failure still propagates.
            throw new UncheckedIOException(ex);
        }
        return file.getPath();
    }

    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // The whole stream is buffered in memory before decoding.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop; each pass writes only the n bytes
        // just read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
