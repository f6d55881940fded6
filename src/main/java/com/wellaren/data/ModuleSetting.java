/*
 * A per-module flag, IsShowAd, public and writable, and false until something sets it.
 */
package com.wellaren.data;

public final class ModuleSetting {

    public boolean IsShowAd;
}
