/*
 * Static entry point holding a single billing controller: init creates it on the first call,
 * applies the configuration, adds the observer and starts it with the service component. The
 * lifecycle methods forward to it once it exists. The singleton instance serves only to reach
 * getController.
 */
package com.renrolin.billing;

import android.app.Activity;

import com.renrolin.billing.google.BillingController;
import com.renrolin.billing.utils.IConfiguration;
import com.elravo.giservices.GIServices;

public class IAPManager {
    public static final String BILLING_MODE = "billingMode";
    private static final String TAG = "IAPManager";
    private static IBillingController controller;

    private IAPManager(){}

    /**
     * Later calls reuse the existing controller, so they replace its configuration, add another
     * observer and run its init again, while the activity from the first call is the one kept.
     */
    public static void init(Activity activity, IConfiguration configuration, IBillingObserver observer, GIServices serviceComponent) {
        if (controller == null) {
            controller = new BillingController(activity);
        }
        controller.setConfiguration(configuration);
        controller.registerObserver(observer);
        controller.init(serviceComponent);
    }

    public static IAPManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Throws IllegalAccessError until init has run.
     */
    public IBillingController getController() {
        if (controller != null) {
            return controller;
        }
        throw new IllegalAccessError("IAP Manager is not initialized. Need call init method.");
    }

    /**
     * Before init, this and the other lifecycle methods do nothing. Any exception from the
     * controller is printed and swallowed, so the host lifecycle continues.
     */
    public static void onStart() {
        try {
            if (controller != null) {
                controller.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume() {
        try {
            if (controller != null) {
                controller.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onDestroy() {
        try {
            if (controller != null) {
                controller.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class InstanceHolder {
        public static IAPManager instance = new IAPManager();
    }
}
