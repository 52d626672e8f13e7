package com.elravo.fzmobile.cache;

/**
 * Provides callback which may be run on success/failure of loading URL.
 */
public interface LoadCallback {

    /**
     * Run on success.
     */
    void onLoaded();

    /**
     * Run on failure.
     */
    void onFailed();
}
