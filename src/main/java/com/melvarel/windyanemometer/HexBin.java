/*
 * Masking each byte with 0xFF maps negative bytes into 0–255, high nibble first, so -1 encodes as
 * FF and 10 as 0A; an empty array gives "".
 */
package com.melvarel.windyanemometer;

/**
 * Turns bytes into upper-case hex text, two digits per byte.
 */
public final class HexBin {

    private static final char[] HEX_ZNAKI = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] podatki) {
        char[] znaki = new char[podatki.length * 2];
        for (int i = 0; i < podatki.length; i++) {
            int v = podatki[i] & 0xFF;
            znaki[i * 2] = HEX_ZNAKI[v >>> 4];
            znaki[i * 2 + 1] = HEX_ZNAKI[v & 0x0F];
        }
        return new String(znaki);
    }
}
