/*
 * Forwards push-notification callbacks to a Unity game object by calling
 * UnityPlayer.UnitySendMessage through reflection. Each callback stores its value in a one-slot
 * pending field for its kind and then tries to deliver it. Delivery waits until setListenerName
 * supplies the target object name, which flushes all three slots. A second value of the same kind
 * that arrives before a listener name is set overwrites the first. connect initialises the push
 * manager on every call but builds the single shared instance only once.
 */
package com.eltenix.push.unityplugin;

import android.content.Intent;

import com.eltenix.push.ElteNixPushManager;
import com.eltenix.push.PushListener;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class PushProxy {
    private PushListener pushListener;
    private String listenerName;

    private String pendingRegistrationId;
    private String pendingRegistrationError;
    private String pendingMessage;

    private static PushProxy instance;

    private PushProxy() {
        pushListener = new PushListener() {
            @Override
            public void onRegisteredForPushNotifications(String registrationId) {
                pendingRegistrationId = registrationId;
                sendPendingRegistrationId();
            }

            @Override
            public void onFailedToRegisteredForPushNotifications(String errorId) {
                pendingRegistrationError = errorId;
                sendPendingRegistrationError();
            }

            @Override
            public void onPushNotificationsReceived(HashMap<String, Object> eventParameters) {
                try {
                    // The parameter map is turned into a JSON object string; if that throws, the
                    // stack trace is printed and this notification is dropped.
                    pendingMessage = new JSONObject(eventParameters).toString();
                    sendPendingMessage();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        com.eltenix.push.a.a().a(pushListener);
    }

    public static PushProxy connect(Intent pIntent) {
        ElteNixPushManager.init(pIntent);
        // The instance is created lazily on the first call, so the listener is registered once and
        // later calls return the same object.
        if (instance == null) {
            instance = new PushProxy();
        }
        return instance;
    }

    public void setListenerName(String pListenerName) {
        listenerName = pListenerName;
        // Flushes whatever arrived before a name was known, in the order registration id, error,
        // message.
        sendPendingRegistrationId();
        sendPendingRegistrationError();
        sendPendingMessage();
    }

    private void sendPendingMessage() {
        if (pendingMessage != null && listenerName != null) {
            sendUnityMessage("onPushNotificationsReceived", pendingMessage);
            // Cleared after sending so each stored value goes out at most once; it is cleared even
            // when the reflective call inside failed.
            pendingMessage = null;
        }
    }

    private void sendPendingRegistrationError() {
        if (pendingRegistrationError != null && listenerName != null) {
            sendUnityMessage("onFailedToRegisteredForPushNotifications", pendingRegistrationError);
            pendingRegistrationError = null;
        }
    }

    private void sendPendingRegistrationId() {
        if (pendingRegistrationId != null && listenerName != null) {
            sendUnityMessage("onRegisteredForPushNotifications", pendingRegistrationId);
            pendingRegistrationId = null;
        }
    }

    private void sendUnityMessage(String pMethod, String pMessage) {
        if (listenerName == null) {
            return;
        }
        try {
            // UnityPlayer is resolved by name at call time, and any exception from the lookup or
            // the call is swallowed here.
            Method sendMessageMethod = Class.forName("com.unity3d.player.UnityPlayer").
                    getMethod("UnitySendMessage", String.class, String.class, String.class);
            // A null receiver works because UnitySendMessage is static; the arguments are the
            // object name, the method name on that object and the string payload.
            sendMessageMethod.invoke(null, listenerName, pMethod, pMessage);
        } catch (Exception ex) {

        }
    }
}
