/*
 * Wraps android.util.Log so every message is written under one fixed tag, with the caller's tag
 * placed in front of the message text. DEBUG is a compile-time false constant, so every method
 * skips its body and nothing is logged, but callers still build their message strings.
 */
package com.renrolin.billing.utils;

public class Logger {
    private static final String TAG = "BillingLibrary";
    /**
     * For example, tag "BillingController" and message "x" become "[BillingController]: x".
     */
    private static final String LOG_FORMAT = "[%s]: %s";
    private static final boolean DEBUG = false;

    public final static void v(final String tag, final String message) {
        if (DEBUG) {
            android.util.Log.v(TAG, String.format(LOG_FORMAT, tag, message));
        }
    }

    public final static void d(final String tag, final String message) {
        if (DEBUG) {
            android.util.Log.d(TAG, String.format(LOG_FORMAT, tag, message));
        }
    }

    public final static void w(final String tag, final String message) {
        if (DEBUG) {
            android.util.Log.w(TAG, String.format(LOG_FORMAT, tag, message));
        }
    }

    /**
     * Only the tag and message are formatted; the exception argument is not written.
     */
    public static void e(final String tag, final String message, final Exception e) {
        if (DEBUG) {
            android.util.Log.e(TAG, String.format(LOG_FORMAT, tag, message));
        }
    }

    public final static void e(final String tag, final String message) {
        if (DEBUG) {
            android.util.Log.e(TAG, String.format(LOG_FORMAT, tag, message));
        }
    }

    public final static void i(final String tag, final String message) {
        if (DEBUG) {
            android.util.Log.d(TAG, String.format(LOG_FORMAT, tag, message));
        }
    }
}
