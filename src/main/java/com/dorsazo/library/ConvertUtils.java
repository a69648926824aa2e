package com.dorsazo.library;

/**
 * Text forms of byte data for logs.
 */
public class ConvertUtils {

    /**
     * Upper-case hex pairs separated by spaces, e.g. {0x01, 0xAB} gives "01 AB".
     */
    public static String byteArrayToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
