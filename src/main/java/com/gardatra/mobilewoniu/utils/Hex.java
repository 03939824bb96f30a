/*
 * Converts bytes to lower-case hex text and back, with two characters per byte, high nibble first.
 */
package com.gardatra.mobilewoniu.utils;

/**
 * 十六进制编码（小写）。
 */
public class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encodeHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Shifting a negative byte sign-extends it, so the mask is needed. (byte) 0xA5 gives
            // "a5".
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static byte[] decodeHex(String data) {
        if (data.length() % 2 != 0)
            throw new IllegalArgumentException("odd number of hex digits");
        byte[] out = new byte[data.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts both cases, so "A5" and "a5" decode to the same byte.
            int high = Character.digit(data.charAt(i * 2), 16);
            int low = Character.digit(data.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0)
                throw new IllegalArgumentException("illegal hex digit");
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
