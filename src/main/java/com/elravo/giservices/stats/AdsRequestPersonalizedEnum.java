package com.elravo.giservices.stats;

/** Whether an ad was requested personalized; the ads code does not know it. */
public enum AdsRequestPersonalizedEnum
{
    UNKNOWN
}
