// Stand-in for outside code of unknown origin that MXOInitProvider calls on API 29 and above
// before the SDK starts (a throw disables the SDK). This plain stand-in returns normally, so the
// SDK starts.
package com.zalbetia.mxo.internal.initialization;

public final class Rb3 {
    private Rb3() {
    }

    public static void ess() {
    }
}
