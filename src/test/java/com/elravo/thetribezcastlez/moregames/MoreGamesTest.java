package com.elravo.thetribezcastlez.moregames;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.thetribezcastlez.R;
import com.renrolin.javaengine.GameApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
    private HttpServer server;
    /** The list server's JSON answer; RAND stands for the request's random number. */
    private volatile String json;
    /** The last request the list server received. */
    private volatile String request;

    @Before
    public void startListServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ourgames.php", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            Matcher rand = Pattern.compile("rand=(\\d+)").matcher(request);
            reply(exchange, 200, "hash=0&json=" + json.replace("RAND", rand.find() ? rand.group(1) : ""));
        });
        server.createContext("/icon.png", exchange -> reply(exchange, 404, ""));
        server.start();
        MoreGamesController.MG_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/ourgames.php?";
    }

    @After
    public void stopListServer() {
        server.stop(0);
    }

    @Test
    public void windowListsTheServersGamesByInstallStateAndABadAnswerEndsTheWait() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GameApplication.getInstance().setApp(activity);
        install(activity, "com.example.castle", 7);
        install(activity, "com.example.farm", 3);

        json = "{\"error\":3,\"msg\":\"no games\"}";
        assertEquals(3, RequestManager.instance().parseJSONResponse(1, "hash=0&json=" + json).get("error"));
        Dialog dialog = showMoreGames();
        assertEquals(0, ((ListView) dialog.findViewById(R.id.listview)).getAdapter().getCount());
        dialog.findViewById(R.id.but_close).performClick();

        String icon = "\"iconUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png\"";
        json = "{\"rand\":\"RAND\",\"data\":["
                + "{\"package\":\"com.example.castle\",\"name\":\"Castle\",\"latestBuild\":7," + icon + "},"
                + "{\"package\":\"com.example.farm\",\"name\":\"Farm\",\"desc\":\"New harvest\",\"latestBuild\":5," + icon + "},"
                + "{\"package\":\"com.example.island\",\"name\":\"Island\",\"latestBuild\":2," + icon + "}]}";
        ListView list = showMoreGames().findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        assertRow(list, 0, "Castle", R.drawable.play);
        assertRow(list, 1, "Farm", R.drawable.update);
        assertRow(list, 2, "Island", R.drawable.install);
        // the request's hash has two hex digits a byte
        assertTrue(request, request.matches(".*hash=[0-9a-f]{32}&.*"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", RequestManager.instance().md5("a"));
    }

    @Test
    public void anAnswerWithoutAGameListEndsTheWait() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GameApplication.getInstance().setApp(activity);
        json = "{\"rand\":\"RAND\"}";
        Dialog dialog = showMoreGames();
        assertEquals(0, ((ListView) dialog.findViewById(R.id.listview)).getAdapter().getCount());
        dialog.findViewById(R.id.but_close).performClick();
    }

    /** Opens the window as the engine does and waits until the list server's answer hides the progress bar. */
    private static Dialog showMoreGames() throws InterruptedException {
        Helper.showMoreGames();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View progress = dialog.findViewById(R.id.progressBar1);
        for (int i = 0; i < 500 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, progress.getVisibility());
        return dialog;
    }

    private static void assertRow(ListView list, int position, String name, int button) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.package_caption)).getText().toString());
        Button action = row.findViewById(R.id.button_action);
        assertEquals(button, shadowOf(action.getBackground()).getCreatedFromResId());
    }

    private static void install(Activity activity, String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
