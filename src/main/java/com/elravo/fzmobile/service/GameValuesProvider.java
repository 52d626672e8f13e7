package com.elravo.fzmobile.service;

import java.net.URI;

/**
 * What the game tells the portal about itself: the portal's host, its consumer key and secret, its version, the
 * player's level and support id, and how to register for push.
 */
public interface GameValuesProvider {
    URI getHost();

    String getCustomGcmSenderID();

    boolean isGcmEnabled();

    String getConsumerKey();

    String getConsumerSecret();

    String getGameVersion();

    String getPlayerLevel();

    String getSupportId();
}
