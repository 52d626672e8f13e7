/*
 * Handles Google Cloud Messaging callbacks for the GCMBaseIntentService base. Registration passes
 * false to PushRegistrar.setRegisteredOnServer, messages go to PushMessager.onMessageHandler, and
 * errors are only logged.
 */
package com.elravo.fzmobile.gcm;

import android.content.Context;
import android.content.Intent;

import com.elravo.fzmobile.utils.CacheStreamUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Intent service for working with push notifications
 */

public class GCMIntentService extends GCMBaseIntentService {
    private final Logger logger = Logger.getLogger(GCMIntentService.class.getSimpleName());

    public GCMIntentService() {
        super("");
    }

    @Override
    protected void onRegistered(Context context, String newRegistrationId) {
        PushRegistrar.setRegisteredOnServer(context, false);
        logger.log(Level.FINE, "Device registered in GCM with id " + newRegistrationId);

    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        logger.log(Level.FINE, "Device unregistered in GCM");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        PushMessager.onMessageHandler(context, intent);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {
        logger.log(Level.INFO, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        logger.log(Level.INFO, "Received recoverable error: " + errorId);
        // The base class's answer is returned unchanged; only the log line is added here.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected String[] getSenderIds(Context context) {
        // The sender id is read from CacheStreamUtils under gcm_sender_id. If nothing is stored,
        // the array's single entry is an empty string.
        return new String[]{CacheStreamUtils.getValue(context, "gcm_sender_id", "")};
    }

}
