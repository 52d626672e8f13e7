package com.elravo.fzmobile.fzview.observer;

/**
 * Takes the game's answer to a game call from the page.
 */
public interface GameCallCallback {
    void callbackResult(Object result);
}
