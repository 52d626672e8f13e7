/*
 * Wraps a Facebook App Events logger built once from the application context, and forwards game
 * milestones, purchases and custom events to it, each call logging one event.
 */
package com.elravo.thetribezcastlez.fb;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

class FbEventsLogger {
    private final AppEventsLogger logger;
    private final Context appContext;

    FbEventsLogger(Context context) {
        // The application context is kept rather than the caller's, so the logger does not hold on
        // to a short-lived Activity.
        this.appContext = context.getApplicationContext();
        this.logger = AppEventsLogger.newLogger(appContext);
    }

    public void levelUp(int level) {
        Bundle params = new Bundle();
        params.putInt(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    public void tutorialCompleted() {
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }

    public void sendEventPurchased(int value, String currencyCode, String itemName) {
        // value is given in hundredths of the currency unit
        double priceDouble = value / 100.0;
        // For example, value 199 becomes 1.99 before conversion.
        BigDecimal price = BigDecimal.valueOf(priceDouble);
        // Throws IllegalArgumentException for an unknown ISO 4217 code and NullPointerException
        // for null, so nothing is logged.
        Currency currency = Currency.getInstance(currencyCode);
        logger.logPurchase(price, currency);
    }

    /**
     * eventID is used as the event name.
     */
    public void sendEvent(String eventID, Bundle param) {
        logger.logEvent(eventID, param);
    }

    public void sendEvent(String eventName) {
        logger.logEvent(eventName);
    }
}
