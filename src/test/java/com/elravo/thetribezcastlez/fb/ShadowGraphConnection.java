package com.elravo.thetribezcastlez.fb;

import com.facebook.GraphRequest;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JDK's HttpURLConnection, which stands in for Android's under Robolectric, refuses a GET in
 * chunked streaming mode (Android's accepts it), so the SDK's connections are opened here without it.
 */
@Implements(value = GraphRequest.class, isInAndroidSdk = false)
public class ShadowGraphConnection {
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
