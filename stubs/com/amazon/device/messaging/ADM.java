// Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADM), which no registry serves. ADM is a service
// of Amazon's devices; this stand-in is what every other device has: none. Its constructor throws, as ADM does where
// the device lacks it, and the push code then keeps to GCM. Only the members the project calls.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {
    public ADM(Context context) {
        throw new UnsupportedOperationException("Amazon Device Messaging is not available on this device");
    }

    public String getRegistrationId() {
        throw new UnsupportedOperationException("Amazon Device Messaging is not available on this device");
    }

    public void startRegister() {
        throw new UnsupportedOperationException("Amazon Device Messaging is not available on this device");
    }

    public void startUnregister() {
        throw new UnsupportedOperationException("Amazon Device Messaging is not available on this device");
    }
}
