// Stand-in for Google Mobile Ads (play-services-ads, not served by the registries): only the members this app calls.
package com.google.android.gms.ads;

public final class AdValue {
    public static final int PRECISION_TYPE_UNKNOWN = 0;

    private final long valueMicros;
    private final String currencyCode;
    private final int precisionType;

    AdValue(long valueMicros, String currencyCode, int precisionType) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
        this.precisionType = precisionType;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPrecisionType() {
        return precisionType;
    }
}
