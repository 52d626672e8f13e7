package com.elravo.giads.state;

/** Where an integration's rewarded video load stands. */
public enum LoadState
{
    NONE,
    LOADING,
    HAS_VIDEO,
    NO_FILL,
    ERROR_LOAD
}
