package com.elravo.fzmobile.fzview;

/**
 * A notification the portal hands to the game's observers (FzView.setNotification).
 */
public class FzNotification {
}
