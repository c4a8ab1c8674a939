/*
 * Declares a callback with one method for shown and one for hidden.
 */
package com.zalbetia.mxo.internal.legacy;

public interface VisibilityCallback {

    void onShown();

    void onHidden();
}
