package eu.talvarix.seg.core;

import util.hex.HexUtil;

public class NativeCodeBridge {

    /**
     * Stays false if the library cannot be loaded; calling the native methods then throws
     * UnsatisfiedLinkError.
     */
    public static boolean loaded = false;

    static {
        try {
            System.loadLibrary(HexUtil.decodeHexString("43042E"));
            loaded = true;
        } catch (UnsatisfiedLinkError ignored) {}
    }

    public static boolean isLoaded() {
        return loaded;
    }


    public native int sldm(boolean fromBackground);

    public native int cfr(Object[] data);

}
