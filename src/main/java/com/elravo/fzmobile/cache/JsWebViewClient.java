/*
 * Connects WebView events to the owning FzWebView: page start and finish go to its
 * LifecycleListener, and a finished page then runs onLoaded of any pending LoadCallback. An error
 * is logged, runs onFailed and then reaches the listener. GET requests whose URL starts with the
 * base URL set by FzWebView.loadUrl are answered from WebBundleCache, and when the cache signals a
 * fallback the page is reloaded.
 */
package com.elravo.fzmobile.cache;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.logging.Logger;

class JsWebViewClient extends WebViewClient implements WebBundleCache.FallbackCallback {

    private final FzWebView webView;
    /**
     * Starts empty, and every URL starts with "", so until setBaseUrl runs each GET request except
     * about:blank goes to WebBundleCache.
     */
    private String baseUrl = "";

    private final Logger LOG = Logger.getLogger("JSWebClient");

    public JsWebViewClient(FzWebView webView) {
        if (webView == null) {
            throw new NullPointerException("WebView must not be null");
        }
        this.webView = webView;
        // The cache is trimmed once per client, that is once per FzWebView created outside edit
        // mode.
        WebBundleCache.trimCache(webView.getContext());
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        this.webView.getListener().onPageFinished(this.webView, url);
        // A URL that java.net.URI cannot parse runs no callback; the listener has already been
        // told.
        try {
            URI uri = new URI(url);
            LoadCallback cb = this.webView.takeCallback(uri);
            if (cb != null) {
                cb.onLoaded();
            }
        } catch (URISyntaxException ignore) {}
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        this.webView.getListener().onPageStarted(this.webView, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        reportError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        reportError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url.equals("about:blank")) {
            // skip any blank page request
            return null;
        }

        // Do not process non-web context url
        if (!url.startsWith(baseUrl)) {
            return null;
        }

        // Passes this client as the fallback target, which makes onFallback reload the page.
        return WebBundleCache.getResponse(view.getContext(), Uri.parse(url), this);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // skip any POST requests
        if ("GET".equalsIgnoreCase(request.getMethod())) {
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        // Any method other than GET, not just POST, loads normally without the cache.
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Navigation to a URL with this prefix is consumed here and never loaded; every other URL
        // loads normally.
        if (url.startsWith("webviewjavascriptbridge")) {
            return true;
        }
        return false;
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private void reportError(WebView view, int errorCode, String description, String failingUrl) {
        String message = MessageFormat.format("Failed to load {0}, due to errorCode: {1}, description: {2}.", failingUrl, errorCode , description);
        LOG.warning(message);
        try {
            URI uri = new URI(failingUrl);
            LoadCallback cb = this.webView.takeCallback(uri);
            if (cb != null) {
                cb.onFailed();
            }
        } catch (URISyntaxException ignore) {}
        // Reached even when failingUrl cannot be parsed, and after any callback has run.
        webView.getListener().onReceivedError(webView, failingUrl, errorCode);
    }

    @Override
    public void onFallback() {
        // The reload is posted to the view's queue rather than called directly, so it runs on the
        // UI thread whichever thread calls onFallback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }
}
