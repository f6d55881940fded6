/*
 * Works with the public Downloads folder: it names a file with URLUtil.guessFileName and builds a
 * file URI inside the folder. Nothing is created until createDownloadDirectory runs, and mkdirs
 * returns false when the folder already exists as well as on failure.
 */
package com.wellaren.manager;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Where downloads go: the device's public download folder.
 */
public final class FileManager {

    private File getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public boolean createDownloadDirectory() {
        return getDownloadDirectory().mkdirs();
    }

    public String getFileName(String contentDisposition, String url, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDownloadUri(String fileName) {
        return Uri.fromFile(new File(getDownloadDirectory(), fileName));
    }
}
