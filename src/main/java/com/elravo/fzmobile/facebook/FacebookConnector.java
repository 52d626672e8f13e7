package com.elravo.fzmobile.facebook;

/**
 * Handed to the game's observer when the page asks for a Facebook token: the game answers with its token, or with
 * none (then the portal logs in itself), or with the error that stopped it.
 */
public interface FacebookConnector {
    void connect(String token, Error failedState);
}
