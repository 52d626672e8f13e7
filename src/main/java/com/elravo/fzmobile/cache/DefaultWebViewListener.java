/*
 * Implements every LifecycleListener callback as a no-op. FzWebView therefore always has a
 * non-null listener to call until setListener installs a real one.
 */
package com.elravo.fzmobile.cache;

import android.graphics.Bitmap;

public class DefaultWebViewListener implements LifecycleListener {

    @Override
    public void onPageFinished(FzWebView view, String url) {
        // do nothing
    }

    @Override
    public void onReceivedError(FzWebView view, String url, int errorCode) {
        // do nothing
    }

    @Override
    public void onPageStarted(FzWebView webView, String url, Bitmap favicon) {
        // do nothing
    }
}
