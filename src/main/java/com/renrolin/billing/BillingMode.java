/*
 * Maps a store name to a numeric selector and records the result in the static MARKET_SELECTOR,
 * which stays MARKET_SELECTOR_NONE until from first matches a name.
 */
package com.renrolin.billing;

public class BillingMode {
    public static final String AMAZON = "amazon";
    public static final String GOOGLE = "google";
    public static final String NOOK = "nook";
    public static final String BLACKBERRY = "blackberry";
    public static final String SAMSUNG = "samsung";
    public static final String TSTORE = "tstore";

    public static final int MARKET_SELECTOR_NONE = 0;
    public static final int MARKET_SELECTOR_GOOGLE = 1;
    public static final int MARKET_SELECTOR_AMAZON = 2;
    public static final int MARKET_SELECTOR_NOOK = 3;
    public static final int MARKET_SELECTOR_BLACKBERRY = 4;
    public static final int MARKET_SELECTOR_SAMSUNG = 5;
    public static final int MARKET_SELECTOR_TSTORE = 6;

    /**
     * This field is mutable and shared: every call to from that matches a name overwrites it for
     * the whole process.
     */
    public static int MARKET_SELECTOR = MARKET_SELECTOR_NONE;

    /**
     * Matching ignores case, so "Samsung" gives 5. A non-null name that matches nothing leaves the
     * selector as it was and returns that earlier value, while null throws
     * IllegalArgumentException.
     */
    public static int from(String mode) {
        if (mode != null) {
            if (mode.equalsIgnoreCase(AMAZON)) {
                MARKET_SELECTOR = MARKET_SELECTOR_AMAZON;
            } else if (mode.equalsIgnoreCase(GOOGLE)) {
                MARKET_SELECTOR = MARKET_SELECTOR_GOOGLE;
            } else if (mode.equalsIgnoreCase(NOOK)) {
                MARKET_SELECTOR = MARKET_SELECTOR_NOOK;
            } else if (mode.equalsIgnoreCase(BLACKBERRY)) {
                MARKET_SELECTOR = MARKET_SELECTOR_BLACKBERRY;
            } else if (mode.equalsIgnoreCase(SAMSUNG)) {
                MARKET_SELECTOR = MARKET_SELECTOR_SAMSUNG;
            } else if (mode.equalsIgnoreCase(TSTORE)) {
                MARKET_SELECTOR = MARKET_SELECTOR_TSTORE;
            }
        } else {
            throw new IllegalArgumentException("No BillingMode with name " + mode + " found");
        }

        return MARKET_SELECTOR;
    }
}
