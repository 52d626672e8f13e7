/*
 * Receives Amazon Device Messaging callbacks. A new registration id is logged and passed with
 * false to PushRegistrar.setRegisteredOnServer. Incoming messages go to
 * PushMessager.onMessageHandler, the same path GCMIntentService uses.
 */
package com.elravo.fzmobile.gcm;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles registration events and messages received from ADM.
 */

public class ADMMessageHandler extends ADMMessageHandlerBase {
    private final Logger logger = Logger.getLogger(ADMMessageHandler.class.getSimpleName());

    /**
     * Binds the ADM broadcast receiver to this handler class, so received intents are routed here.
     */
    public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
            super(ADMMessageHandler.class);
        }
    }

    public ADMMessageHandler(String className) {
        super(className);
    }

    /**
     * Android instantiates a declared service through a public no-argument constructor, so this
     * one passes an empty name to the base.
     */
    public ADMMessageHandler() {
        this("");
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        PushRegistrar.setRegisteredOnServer(getBaseContext(), false);
        logger.log(Level.FINE, "Device registered in ADM with id " + newRegistrationId);
    }

    @Override
    protected void onUnregistered(String registrationId) {
        logger.log(Level.FINE, "Device unregistered in ADM");
    }

    @Override
    protected void onMessage(Intent intent) {
        PushMessager.onMessageHandler(getBaseContext(), intent);
    }

    @Override
    protected void onRegistrationError(String s) {

    }
}
