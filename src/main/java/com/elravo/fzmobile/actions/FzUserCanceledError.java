package com.elravo.fzmobile.actions;

/**
 * Handed to a FacebookConnector by the game's observer when the user cancelled the login the page asked for.
 */
public class FzUserCanceledError extends Error {
    private static final long serialVersionUID = 1L;
}
