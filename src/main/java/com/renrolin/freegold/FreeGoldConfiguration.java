/*
 * Holds the setup for one ad or offer provider: offer kind, app and secret keys, provider type,
 * priority and a GIServices handle. The constructor sets each field once, and the constants name
 * the provider types, offer kinds and priority values.
 */
package com.renrolin.freegold;

import com.elravo.giservices.GIServices;

public class FreeGoldConfiguration {
    public static final int PRIORITY_MODIFIER = 2;
    public static final int PRIORITY_OFFERWALL_SECONDARY = 2;
    public static final int PRIORITY_OFFERWALL_MAIN = 1;
    public static final int PRIORITY_VIDEO_SECONDARY = 16;
    public static final int PRIORITY_VIDEO_MAIN = 8;
    public static final int FREE_GOLD_TYPE_TAPJOY = 1;
    public static final int FREE_GOLD_TYPE_ADCOLONY = 2;
    public static final int FREE_GOLD_TYPE_VUNGLE = 3;
    public static final int FREE_GOLD_TYPE_FYBER = 4;
    public static final int FREE_GOLD_TYPE_SUPERSONIC = 5;
    public static final int FREE_GOLD_TYPE_OFFERWALL_FYBER = 6;
    public static final int FREE_GOLD_TYPE_GIADS = 7;

    public static final int FREEGOLD_TYPE_VIDEO = 0;
    public static final int FREEGOLD_TYPE_ALL = 1;
    public static final int FREEGOLD_TYPE_OFFERWALL = 2;
    /**
     * This shares the value 0 with FREEGOLD_TYPE_VIDEO, and no provider constant uses 0.
     */
    public static final int FREE_GOLD_TYPE_UNDEFINED = 0;
    public int priority;
    public int offerType;
    /**
     * AbstractFreeGold.constructFreeGold switches on this field; only FREE_GOLD_TYPE_GIADS
     * produces an instance.
     */
    public int type;
    public String appKey;
    public String secretKey;
    /**
     * Package-private, so only classes in com.renrolin.freegold can read it.
     */
    GIServices mGIServices;

    public FreeGoldConfiguration(int offerType, String appKey, String secretKey, int typeKey, int typePriority, GIServices giServices) {
        this.offerType = offerType;

        this.appKey = appKey;
        this.secretKey = secretKey;
        type = typeKey;
        priority = typePriority;

        mGIServices = giServices;
    }
}
