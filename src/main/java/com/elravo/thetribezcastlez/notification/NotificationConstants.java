/*
 * Holds the notification icon names, their drawable resources and the channel ids. An icon name
 * with no entry in DRAWABLE_IDS, such as NONE, maps to null, and TimeAlarm then shows nothing. The
 * first channel is the default one.
 */
package com.elravo.thetribezcastlez.notification;

import com.elravo.thetribezcastlez.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NotificationConstants {
    private static final String GAME_ICON = "gameIcon";

    static final String DEFAULT_ICON = GAME_ICON;
    static final String SMALL_ICON = "small_icon";
    static final String NONE = "none";

    static final Map<String, Integer> DRAWABLE_IDS = Collections.unmodifiableMap (
            new HashMap<String, Integer>(2, 1) {
                {
                    put(GAME_ICON, R.drawable.icon);
                    put(SMALL_ICON, R.drawable.small_icon);
                }
            }
    );

    private static final String TRIBEZCASTLEZ_MAIN_CHANNEL = "TribezCastlezMain";

    static final String[] NotificationChannels = new String[]{
            TRIBEZCASTLEZ_MAIN_CHANNEL
    };
}
