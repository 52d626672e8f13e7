/*
 * Compile-time string constants with the app keys, secrets and ids handed to analytics,
 * attribution, offerwall, sign-in and messaging services. The class holds no logic, and because
 * static final String literals are inlined into the classes that read them, changing one means
 * recompiling those readers as well.
 */
package com.elravo.thetribezcastlez;

public class AppConfig {

    public static final String GIStatAppKey    = "YOUR_GISTAT_APP_KEY";
    public static final String GIStatSecretKey = "YOUR_GISTAT_SECRET_KEY";

    //GI Services
    public static final String GI_SERVICES_APP_ID       = "YOUR_GI_SERVICES_APP_ID";
    public static final String GIC_CONSUMER_KEY         = "YOUR_GIC_CONSUMER_KEY";
    public static final String GIC_CONSUMER_SECRET      = "YOUR_GIC_CONSUMER_SECRET";

    public static final String MATKey = "YOUR_MAT_KEY";
    public static final String MATAdvertiserId = "YOUR_MAT_ADVERTISER_ID";
    public static final String APPS_FLYER_KEY = "YOUR_APPS_FLYER_KEY";

    //FYBER
    public static final String FYBER_APP_ID                 = "YOUR_FYBER_APP_ID";
    public static final String FYBER_SECURITY_TOKEN         = "YOUR_FYBER_SECURITY_TOKEN";

    //AWS creds
    public static final String AWS_SENDER_ID  = "YOUR_AWS_SENDER_ID";
    public static final String AWS_SENDER_URI = "YOUR_AWS_SENDER_URI";
}
