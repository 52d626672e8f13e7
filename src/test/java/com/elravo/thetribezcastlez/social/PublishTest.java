package com.elravo.thetribezcastlez.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.elravo.thetribezcastlez.twitter.TwitterTestRunner;
import com.elravo.thetribezcastlez.twitter.TwitterUtils;
import com.renrolin.javaengine.GameApplication;
import com.sun.net.httpserver.HttpServer;
import com.twitter.sdk.android.core.TwitterApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(TwitterTestRunner.class)
public class PublishTest {
    private HttpServer server;
    private volatile String upload;

    @Before
    public void startTwitterServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/1.1/statuses/", exchange -> {
            upload = exchange.getRequestURI() + "\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes());
            }
        });
        server.start();
        TwitterApiClient.apiEndpoint = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopTwitterServer() {
        server.stop(0);
    }

    @Test
    public void screenshotIsWrittenAndHandedToTheChosenNetwork() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GameApplication.getInstance().setApp(activity);
        TwitterUtils.saveAccessToken("user-token", "user-secret", 4242L, "player");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The engine queues the post, then hands over the screen's pixels (RGBA, bottom row first).
        Publish.publishPicture("", "My castle", "", "twitter");
        byte[] pixels = new byte[4 * 2 * 4];
        Arrays.fill(pixels, (byte) 0x7f);
        Publish.savePicture(pixels, 4, 2);
        assertTrue(Publish.isPictureSaved());
        for (int i = 0; i < 1000 && (upload == null || Publish.isPictureSaved()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().startsWith("pictureScreen") && pictures[0].length() > 0);
        assertFalse(Publish.isPictureSaved());
        assertTrue(upload, upload.startsWith("/1.1/statuses/update_with_media.json?status=My+castle\n"));
        // the upload carries the written JPEG
        assertTrue(upload.contains("Content-Type: image/jpeg") && upload.contains("\u00ff\u00d8\u00ff"));
    }
}
