package com.elravo.thetribezcastlez.billing;

import com.renrolin.billing.utils.IConfiguration;

/**
 * The game's Google Play keys: the base64 public key of the store listing, used by billing and the
 * expansion downloader, and the salt the downloader obfuscates its stored state with.
 */
public class GoogleBillingConfiguration implements IConfiguration {

    private static final String PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    // placeholder: the game's own 20 salt bytes go here
    private static final byte[] SALT = new byte[20];

    public static String getPublicKeyStatic() {
        return PUBLIC_KEY;
    }

    @Override
    public String getPublicKey() {
        return PUBLIC_KEY;
    }

    @Override
    public byte[] getObfuscationSalt() {
        return SALT.clone();
    }
}
