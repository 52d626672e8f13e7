package com.elravo.giservices.utils;

public class AdsReason
{
    /** Time limit of a GI auction in milliseconds; the server may override it (GI_AUCTION_TIMEOUT). */
    public static int GI_AUCTION_TIMEOUT = 5000;
}
