package com.elravo.giservices.utils;

/** Screen orientations ads may be shown in (server setting ALLOWED_ORIENTATION 0..3). */
public enum AdsOrientation
{
    All,
    Portrait,
    Landscape,
    Rotate
}
