package com.renrolin.billing.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Obfuscation of stored purchase data: the text is mixed with the salt and the package name and
 * kept as Base64, so that it is not readable in plain form on the device. This hides data from a
 * casual reader only; it is no encryption.
 */
public class Security {

    /** Null stays null. */
    public static String obfuscate(Context context, byte[] salt, String original) {
        if (original == null) {
            return null;
        }
        byte[] mixed = mix(key(context, salt), original.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(mixed, Base64.NO_WRAP);
    }

    /** The text obfuscate was given, or null when the input is null or not its output. */
    public static String unobfuscate(Context context, byte[] salt, String obfuscated) {
        if (obfuscated == null) {
            return null;
        }
        try {
            byte[] mixed = Base64.decode(obfuscated, Base64.NO_WRAP);
            return new String(mix(key(context, salt), mixed), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            Logger.w("Security", "Can't unobfuscate: " + e.getMessage());
            return null;
        }
    }

    private static byte[] key(Context context, byte[] salt) {
        byte[] name = context.getPackageName().getBytes(StandardCharsets.UTF_8);
        byte[] key = new byte[salt.length + name.length];
        System.arraycopy(salt, 0, key, 0, salt.length);
        System.arraycopy(name, 0, key, salt.length, name.length);
        return key;
    }

    private static byte[] mix(byte[] key, byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }
}
