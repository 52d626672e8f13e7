// Stand-in for Google Play Games services (com.google.android.gms:play-services-games, not served by the registry):
// the signed-in player.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
