/*
 * Stand-in for Fresco's ImageRequestBuilder (com.facebook.fresco), whose image pipeline is native
 * code that this host can't load. Here an image request is its source Uri.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {

    private final Uri source;

    private ImageRequestBuilder(Uri source) {
        this.source = source;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri source) {
        return new ImageRequestBuilder(source);
    }

    /**
     * Gives the bare Uri, unlike Fresco, whose build gives an ImageRequest.
     */
    public Uri build() {
        return this.source;
    }
}
