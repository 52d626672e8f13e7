package com.elravo.ic.sec;

import android.util.Base64;

public class XorBase64 {

    public static String encodeXorBase64(String values, String key) {
        return toBase64(xorBytes(values.getBytes(), key.getBytes()));
    }

    private static String toBase64(byte [] input) {
        return new String(Base64.encode(input, Base64.NO_WRAP)).replaceAll("\\s", "");
    }

    private static byte[] fromBase64(String string) {
        return Base64.decode(string.getBytes(), Base64.DEFAULT);
    }

    private static byte[] xorBytes(byte[] values, byte[] key) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte)(values[i] ^ key[i % key.length]);
        }

        return result;
    }

    public static String xorToText(String values, String key) {
        return new String(xorBytes(values.getBytes(), key.getBytes()));
    }

    public static String decodeXorText(String values, String key) {
        return new String(xorBytes(fromBase64(values), key.getBytes()));
    }

    public static String xorToTextCopy(String key, String values) {
        return new String(xorBytes(key.getBytes(), values.getBytes()));
    }
}
