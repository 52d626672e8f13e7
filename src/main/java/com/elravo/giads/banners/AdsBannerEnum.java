package com.elravo.giads.banners;

/** The screen edge a banner is shown at. */
public enum AdsBannerEnum
{
    TOP,
    BOTTOM
}
