package com.elravo.fzmobile.service;

import java.net.URI;

/**
 * The host a FzView loads its page from, with the game's values.
 */
public class ServiceConfig {
    private final URI host;
    private final GameValuesProvider gameValuesProvider;

    public ServiceConfig(URI host, GameValuesProvider gameValuesProvider) {
        this.host = host;
        this.gameValuesProvider = gameValuesProvider;
    }

    public URI getHost() {
        return host;
    }

    public GameValuesProvider getGameValuesProvider() {
        return gameValuesProvider;
    }
}
