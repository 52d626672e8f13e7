/*
 * Receives Firebase Cloud Messaging pushes and routes each one by its data payload. A payload
 * whose origin is helpshift goes to Helpshift's push handler, one carrying an _k key goes to the
 * ElteNix push manager, and any other payload is only logged. Each refreshed token is registered
 * with Helpshift.
 */
package com.elravo.thetribezcastlez.fcm;

import com.eltenix.push.ElteNixPushManager;
import com.renrolin.billing.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = MessagingService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map data = remoteMessage.getData();
        if (data != null) {
            Logger.d(TAG, "onMessageReceived, data: " + data);
            // The Helpshift check runs first, so a payload with both origin helpshift and an _k
            // key reaches Helpshift only.
            if (data.get("origin") != null && ((String) data.get("origin")).equals("helpshift")) {
                Core.handlePush(this, data);
            }else if (data.containsKey("_k")) {
                // A push specifically from ElteNix
                ElteNixPushManager.displayPushNotification(this, remoteMessage);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Logger.d(TAG, "Refreshed token: " + token);
        sendFCMTokenToHelpshift(token);
    }

    private void sendFCMTokenToHelpshift(String token) {
        Core.registerDeviceToken(this, token);
    }
}
