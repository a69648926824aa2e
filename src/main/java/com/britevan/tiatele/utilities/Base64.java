package com.britevan.tiatele.utilities;

/**
 * Base64 decoding for the server's encoded configuration, done by android.util.Base64.
 */
public class Base64 {

    /**
     * The bytes encoded in str; flags as android.util.Base64 takes them (0 is its DEFAULT).
     */
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
