/*
 * Page start, finish and error hooks that JsWebViewClient relays for an FzWebView; an
 * implementation is installed through FzWebView.setListener.
 */
package com.elravo.fzmobile.cache;

import android.graphics.Bitmap;

public interface LifecycleListener {

    void onPageFinished(FzWebView view, String url);

    void onReceivedError(FzWebView view, String url, int errorCode);

    void onPageStarted(FzWebView view, String url, Bitmap favicon);
}
