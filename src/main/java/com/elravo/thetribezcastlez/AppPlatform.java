/*
 * Registers a listener that, when the main activity is created, installs the Google billing
 * configuration into the shared game engine application and passes its public key to the services
 * wrapper. When native code is created it also starts the VK and GIC modules, and it builds the
 * free-gold configuration list.
 */
package com.elravo.thetribezcastlez;

import android.os.Bundle;

import com.renrolin.freegold.FreeGoldConfiguration;
import com.renrolin.javaengine.GameApplication;
import com.elravo.thetribezcastlez.billing.GoogleBillingConfiguration;
import com.elravo.thetribezcastlez.giservices.GIServicesWrapper;
import com.elravo.thetribezcastlez.util.ActivityListener;
import com.elravo.thetribezcastlez.vk.Vkontakte;
import com.elravo.thetribezcastlez.gic.GicImpl;

import java.util.LinkedList;
import java.util.List;

class AppPlatform {

    static final ActivityListener<TheTribezActivity> activityListener = new ActivityListener<TheTribezActivity>() {

        @Override
        public void onCreate(TheTribezActivity activity, Bundle saved) {
            GameApplication app = GameApplication.getInstance();

            app.configuration = new GoogleBillingConfiguration();

            GIServicesWrapper.setPublicKey(GoogleBillingConfiguration.getPublicKeyStatic());
        }

    };

    /**
     * Must run before the activity is created, or the onCreate above is never delivered;
     * TheTribezApplication calls it from its own onCreate.
     */
    public static void initModule() {
        TheTribezActivity.addListener(new TheTribezActivity.ListenerRef(activityListener));
    }

    public void onNativeCreate(TheTribezActivity activity) {
        Vkontakte.init();
        GicImpl.init(activity);
    }

    public List<FreeGoldConfiguration> getFreeGoldConfiguration() {
        FreeGoldConfiguration config = new FreeGoldConfiguration(0,
                "", "",
                7, 8,
                GIServicesWrapper.getInstance().getGIServices());
        // Each call builds a fresh configuration and returns it in a one-element list.
        List<FreeGoldConfiguration> configs = new LinkedList<FreeGoldConfiguration>();
        configs.add(config);
        return configs;
    }
}
