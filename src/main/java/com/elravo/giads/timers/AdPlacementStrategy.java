package com.elravo.giads.timers;

/** How a placement registered with AdsTimer is paced; small interstitials between gameplay moments. */
public enum AdPlacementStrategy
{
    GAMEPLAY_SMALL
}
