// Stand-in for Amazon Device Messaging's ADMMessageReceiver (com.amazon.device.messaging), which no registry
// serves: takes the device's ADM broadcasts and hands them to the handler service. Only the members the project
// calls.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> handlerClass;

    public ADMMessageReceiver(Class<?> handlerClass) {
        this.handlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, handlerClass));
    }
}
