package com.elravo.thetribezcastlez.giservices;

import android.app.Application;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.thetribezcastlez.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the process-wide GI services hub, created when the application starts. SDK start-up events
 * reported before that are kept and sent to its statistics once it exists.
 */
public class GIServicesWrapper {

    public static class SdkInitEvent {
        final String sdkName;
        final String sdkVersion;

        public SdkInitEvent(String sdkName, String sdkVersion) {
            this.sdkName = sdkName;
            this.sdkVersion = sdkVersion;
        }
    }

    private static GIServicesWrapper instance;
    private static final List<SdkInitEvent> pendingSdkInitEvents = new ArrayList<>();
    private static String publicKey;

    private final GIServices giServices;

    private GIServicesWrapper(GIServices giServices) {
        this.giServices = giServices;
    }

    /**
     * Null until onApplicationCreate has run.
     */
    public static GIServicesWrapper getInstance() {
        return instance;
    }

    public GIServices getGIServices() {
        return giServices;
    }

    public static synchronized void onApplicationCreate(Application application) {
        if (instance != null) {
            return;
        }
        instance = new GIServicesWrapper(new GIServices(application, AppConfig.GI_SERVICES_APP_ID));
        for (SdkInitEvent event : pendingSdkInitEvents) {
            instance.recordSdkInit(event);
        }
        pendingSdkInitEvents.clear();
    }

    public static synchronized void addSdkInitEvent(SdkInitEvent event) {
        if (instance == null) {
            pendingSdkInitEvents.add(event);
        } else {
            instance.recordSdkInit(event);
        }
    }

    /**
     * The store's public key of the game, set when the activity is created.
     */
    public static void setPublicKey(String key) {
        publicKey = key;
    }

    private void recordSdkInit(SdkInitEvent event) {
        giServices.RecordInnerEvent(new AdsEvent("sdk_init")
                .With("sdk", event.sdkName)
                .With("version", event.sdkVersion));
    }
}
