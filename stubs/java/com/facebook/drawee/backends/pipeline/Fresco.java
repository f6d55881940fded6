/*
 * Stand-in for Fresco (com.facebook.fresco), whose image pipeline is native code that this host
 * can't load: only the member this app calls.
 */
package com.facebook.drawee.backends.pipeline;

public final class Fresco {

    private Fresco() {
    }

    /**
     * Works here without calling Fresco.initialize first, unlike Fresco, which needs that call
     * before this one.
     */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
