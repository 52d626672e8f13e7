// Stand-in for Google Analytics (play-services-analytics-impl, not served by the registry): the SDK's log level.
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
