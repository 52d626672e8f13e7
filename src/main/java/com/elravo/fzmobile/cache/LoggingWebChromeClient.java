/*
 * Logs each JavaScript console message at FINE level with its source and line, then leaves
 * handling to the default client. App cache quota requests are ignored.
 */
package com.elravo.fzmobile.cache;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

class LoggingWebChromeClient extends WebChromeClient {

    private final Logger LOG = Logger.getLogger("JSWebChromeClient");

    /**
     * The view is only null-checked, not kept.
     */
    public LoggingWebChromeClient(FzWebView view) {
        if (view == null) {
            throw new NullPointerException("webView must not be null");
        }
        // do nothing for the moment
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String messageString = MessageFormat.format("[WebChromeMessage] {0}:{1} {2}", consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
        LOG.log(Level.FINE, messageString);
        // Returning the superclass result keeps the default console handling unchanged.
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * The quota updater is never called, so a request for more app cache space gets no response.
     */
    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // ignore
    }
}
