package com.elravo.giservices.billing;

/** Why a purchase or a product query failed, as reported to GIPayListener. */
public enum GIPayFailReason
{
    UNKNOWN,
    UNAVAILABLE_SKU,
    UNREADY,
    DISABLED,
    DEVELOPER,
    ALREADY_CONSUMED,
    VERIFICATION_FAILED,
    NOT_SUPPORTED,
    CANCELLED,
    NETWORK,
    FAILED,
    ALREADY_OWNED,
    NOT_OWNED
}
