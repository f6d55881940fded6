/*
 * Stand-in for Fresco's PipelineDraweeControllerBuilder (com.facebook.fresco), whose image
 * pipeline is native code that this host can't load. Here a controller is the image's Uri, which
 * SimpleDraweeView shows; d is a builder flag the app sets.
 */
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

public final class PipelineDraweeControllerBuilder {

    public boolean d;
    private Uri imageRequest;

    public PipelineDraweeControllerBuilder setImageRequest(Uri imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    /**
     * The old controller is ignored here, unlike Fresco, which reuses it in build.
     */
    public PipelineDraweeControllerBuilder setOldController(Uri oldController) {
        return this;
    }

    public Uri build() {
        return this.imageRequest;
    }
}
