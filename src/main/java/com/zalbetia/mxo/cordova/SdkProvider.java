/*
 * Supplies the SDK logger, falling back to Logger2.DEFAULT when Services.getLogger throws or
 * returns null, so callers always get a non-null logger.
 */
package com.zalbetia.mxo.cordova;

import app.logging2.Logger2;
import app.util.Services;

final class SdkProvider {

    static Logger2 get() {
        Logger2 sdk = null;
        try {
            sdk = Services.getLogger();
        } catch (Throwable ignored) {}
        return sdk != null ? sdk : Logger2.DEFAULT;
    }

}
