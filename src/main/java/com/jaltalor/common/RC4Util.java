/*
 * Both public methods run the one private rc4 with the key's bytes in the given charset.
 * Encryption writes each output byte as two lower-case hex digits, and decryption parses that hex
 * back before decoding the bytes as text. The output is the input XOR a keystream, so the same rc4
 * call both encrypts and decrypts.
 */
package com.jaltalor.common;

import java.io.UnsupportedEncodingException;

/**
 * RC4 as the game server's protocol uses it: the text is encrypted with the key and carried as
 * lower-case hex.
 */
public class RC4Util {
    public static final String KEY1 = "heliescape@jaltalor";

    public static String encryRC4String(String data, String key, String chartSet) throws UnsupportedEncodingException {
        byte[] bytes = rc4(data.getBytes(chartSet), key.getBytes(chartSet));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String decryRC4(String data, String key, String chartSet) throws UnsupportedEncodingException {
        // An odd-length string drops its last digit: "ab1" gives one byte, 0xab.
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(rc4(bytes, key.getBytes(chartSet)), chartSet);
    }

    private static byte[] rc4(byte[] input, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // An empty key makes i % key.length throw ArithmeticException.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[input.length];
        for (int k = 0, i = 0, j = 0; k < input.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            // Each output byte is the input byte XOR one keystream byte, so the output is as long
            // as the input.
            out[k] = (byte) (input[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
