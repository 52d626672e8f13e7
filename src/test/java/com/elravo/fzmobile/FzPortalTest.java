package com.elravo.fzmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;

import androidx.core.content.FileProvider;

import com.elravo.fzmobile.fzudid.FzUDIDManager;
import com.elravo.fzmobile.fzudid.FzUDID_service;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.fzview.WebViewController;
import com.elravo.fzmobile.gcm.GCMIntentService;
import com.elravo.fzmobile.gcm.GCMReceiver;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.ServiceConfig;
import com.elravo.fzmobile.service.SimpleGameValuesProvider;
import com.elravo.fzmobile.utils.CacheStreamUtils;
import com.elravo.thetribezcastlez.StartSupport;
import com.elravo.thetribezcastlez.TheTribezActivity;
import com.elravo.thetribezcastlez.gic.GicImpl;
import com.elravo.thetribezcastlez.swig.GicModuleJNI;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class FzPortalTest {
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String host;
    private Application app;
    private FzView view;
    private WebViewController client;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = exchange.getRequestURI().getPath().equals("/bundle.bin") ? bundle("<p>from server</p>") : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // Robolectric does not route bindService to services: binding reaches the real UDID service's binder
        Intent bind = new Intent(FzUDID_service.ACTION_GET_FZUDID).putExtra(FzUDID_service.EXTRA_HOST, host);
        IBinder binder = Robolectric.buildService(FzUDID_service.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FzUDID_service.class), binder);
        view = startPortal(host);
        client = (WebViewController) shadowOf(view.getWebView()).getJavascriptInterface("FzClient");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void pageCommandsRunTheirActionsAndAnswer() {
        client.command("{\"method\":\"getAppInfo\",\"params\":[\"onInfo\"]}");
        assertTrue(lastScript().startsWith("javascript:;onInfo({"));
        assertTrue(lastScript().contains("\"packageName\":\"com.elravo.thetribezcastlez\""));

        client.command("{\"method\":\"setSetting\",\"params\":[\"theme\",\"{\\\"dark\\\":true}\"]}");
        client.command("{\"method\":\"getSetting\",\"params\":[\"theme\",\"onTheme\"]}");
        assertEquals("javascript:;onTheme({\"dark\":true});", lastScript());

        client.command("{\"method\":\"openUrlWithTracking\",\"params\":[{\"openUrl\":\"\"},\"onOpen\"]}");
        assertEquals("javascript:;onOpen({\"error\":{\"code\":2001,\"message\":\"No open url\","
                + "\"type\":\"WrongArgumentsException\"}});", lastScript());
    }

    @Test
    public void sharedPictureReachesTheChooserAsAReadableContentUri() throws ReflectiveOperationException {
        // a test is a new process with its own files folder: the provider reads its paths afresh
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        String png = Base64.encodeToString("PNG".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        client.command("{\"method\":\"shareAction\",\"params\":[\"Look\",\"data:image/png;base64," + png + "\"]}");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // the receiving app resolves it through the manifest's provider to the picture written
        try (Cursor picture = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(picture.moveToFirst());
            assertEquals(3, picture.getLong(picture.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    @Config(shadows = StartSupport.ShadowEngine.class)
    public void cancelledOrFailedFacebookLoginAnswersThePage() throws Exception {
        TheTribezActivity game = StartSupport.startVerified().get();
        GicImpl.setHost(host);
        GicModuleJNI.SwigDirector_GicBase_initialize(GicImpl.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        view = (FzView) content.getChildAt(content.getChildCount() - 1);
        client = (WebViewController) shadowOf(view.getWebView()).getJavascriptInterface("FzClient");

        client.command("{\"method\":\"facebookLogin\",\"params\":[\"onCancel\",[\"public_profile\"],\"\"]}");
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("javascript:;onCancel(null);", lastScript());
        client.command("{\"method\":\"facebookLogin\",\"params\":[\"onFail\",[\"public_profile\"],\"\"]}");
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        assertEquals("javascript:;onFail(null);", lastScript());
    }

    @Test
    public void downloadedBundleIsAppliedAndServedFromTheCache() throws Exception {
        client.command("{\"method\":\"fileDownload\",\"params\":[\"/bundle.bin\",\"onFile\"]}");
        await(() -> lastScript().startsWith("javascript:;onFile("));
        assertTrue(lastScript().contains("\"success\":true"));

        client.command("{\"method\":\"bundleLoader\",\"params\":[\"/bundle.bin\",\"v2\",\"onError\"]}");
        await(() -> shadowOf(view.getWebView()).getReloadInvocations() == 1);

        assertEquals("<p>from server</p>", page(view, host + "/gic4/?os=android"));
        assertEquals("v2", CacheStreamUtils.getValue(app, "currentBundle", null));
        assertTrue(requests.stream().noneMatch(r -> r.startsWith("/gic4/")));
    }

    @Test
    public void cutDownloadIsNotKeptAsCached() {
        server.createContext("/cut.js", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/x-javascript");
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        client.command("{\"method\":\"fileDownload\",\"params\":[\"/cut.js\",\"onCut\"]}");
        await(() -> lastScript().startsWith("javascript:;onCut("));
        assertTrue(lastScript().contains("\"success\":false"));
        client.command("{\"method\":\"fileDownload\",\"params\":[\"/cut.js\",\"onAgain\"]}");
        await(() -> lastScript().startsWith("javascript:;onAgain("));
        assertTrue(lastScript().contains("\"success\":false"));
    }

    @Test
    public void trackingAnswerWithoutLocationAnswersThePage() {
        server.createContext("/track", exchange -> {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
        });
        client.command("{\"method\":\"openUrlWithTracking\",\"params\":[{\"openUrl\":\"" + host + "/game\","
                + "\"trackingUrl\":\"" + host + "/track\"},\"onOpen\"]}");
        await(() -> lastScript().equals("javascript:;onOpen({});"));
    }

    @Test
    public void pageWithEncodedPathLoads() {
        view.getWebView().loadUrl(host + "/gic4/a%20b.html");
        assertEquals(host + "/gic4/a%20b.html", shadowOf(view.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void withoutServerTheBuiltInBundleIsServed() throws Exception {
        server.stop(0);
        String page = page(startPortal(host), host + "/gic4/?os=android");
        assertTrue(page.contains("command(\"logMessage\", [\"fzclient_ready\"]);"));
        assertEquals("embedded", CacheStreamUtils.getValue(app, "currentBundle", null));
    }

    @Test
    public void udidServiceKeepsGlobalValues() {
        client.command("{\"method\":\"setGlobalValue\",\"params\":[\"nick\",\"bob\"]}");
        client.command("{\"method\":\"fetchUdid\",\"params\":[\"nick\",\"onNick\"]}");
        await(() -> lastScript().equals("javascript:;onNick(\"bob\");"));
    }

    @Test
    public void bundleAnsweredWithCreatedIsDownloaded() {
        server.createContext("/created.bin", exchange -> {
            byte[] body = bundle("<p>created</p>");
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(201, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        client.command("{\"method\":\"fileDownload\",\"params\":[\"/created.bin\",\"onFile\"]}");
        await(() -> lastScript().startsWith("javascript:;onFile("));
        assertTrue(lastScript().contains("\"success\":true"));
    }

    @Test
    public void udidServiceThatCannotBeBoundStopsNeitherLoginNorGlobalValues() {
        ComponentName other = new ComponentName("com.example.other", "com.example.other.UdidService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = other.getPackageName();
        info.serviceInfo.name = other.getClassName();
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.applicationInfo.packageName = other.getPackageName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(FzUDID_service.ACTION_GET_FZUDID), info);
        shadowOf(app).declareComponentUnbindable(other);
        await(() -> client.getState() != null);
        app.getSharedPreferences(FzUDIDManager.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();

        view = startPortal(host);
        client = (WebViewController) shadowOf(view.getWebView()).getJavascriptInterface("FzClient");
        await(() -> client.getState() != null);
        client.command("{\"method\":\"fetchUdid\",\"params\":[\"nick\",\"onNick\"]}");
        await(() -> lastScript().startsWith("javascript:;onNick("));
    }

    @Test
    public void tappedPushIsConfirmedAndOpensItsTarget() {
        Constants.GCM_CLICK_CALLBACK_URI = URI.create(host + "/event/open/");
        CacheStreamUtils.setValue(app, "pushClientToken", "t1");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("sender", "funzay").putExtra("fzmessage", "A gift is waiting")
                .putExtra("_PK", "42").putExtra("url", host + "/gift");
        pushServiceSends(push);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("A gift is waiting", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(FzService.class, tap).create().startCommand(0, 1);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(host + "/gift", opened.getDataString());
        await(() -> requests.contains("/event/open/42 token=t1"));
        await(() -> "".equals(CacheStreamUtils.getValue(app, "pushesConfirm", null)));
    }

    @Test
    public void pushWithAnImageFileNameIsShown() {
        pushServiceSends(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("sender", "funzay").putExtra("fzmessage", "New gift").putExtra("img_uri", "gift.png"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void tappedPushForAnAppWithoutLauncherOpensItsUrl() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.nolauncher";
        shadowOf(app.getPackageManager()).installPackage(installed);
        Intent tap = new Intent(FzService.ACTION_LAUNCH)
                .putExtra("package_name", "com.example.nolauncher").putExtra("url", host + "/gift");
        Robolectric.buildService(FzService.class, tap).create().startCommand(0, 1);

        assertEquals(host + "/gift", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushIdReachesThePageWhenRegisteredAndWhenAPageLoads() {
        String event = "javascript:FZ.Events.Dispatcher.trigger(FZ.Constants.EVENTS.NATIVE.UPDATE_PUSH_TOKEN, \"r1\");";
        client.command("{\"method\":\"logMessage\",\"params\":[\"fzclient_ready\"]}");
        pushServiceSends(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "r1"));
        assertEquals(event, lastScript());

        view = startPortal(host);
        client = (WebViewController) shadowOf(view.getWebView()).getJavascriptInterface("FzClient");
        await(() -> client.getState() != null);
        client.command("{\"method\":\"logMessage\",\"params\":[\"fzclient_ready\"]}");
        client.command("{\"method\":\"logMessage\",\"params\":[\"fzclient_loaded\"]}");
        assertEquals(event, lastScript());
    }

    @Test
    public void unavailablePushServiceIsAskedAgainAfterAGrowingWait() {
        Intent unavailable = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE");
        pushServiceSends(unavailable);
        pushServiceSends(unavailable);

        assertEquals(null, shadowOf(app).getNextStartedService());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm retry = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 6000, retry.getTriggerAtMs());
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(retry.operation).getSavedIntent().getAction());
    }

    /**
     * The push service's broadcast, as GCMReceiver gets it, handled by the intent service it starts.
     */
    private void pushServiceSends(Intent intent) {
        shadowOf(app).clearStartedServices();
        new GCMReceiver().onReceive(app, intent);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }

    private FzView startPortal(String portalHost) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FzView fzView = new FzView(activity);
        activity.setContentView(fzView);
        fzView.init(new ServiceConfig(URI.create(portalHost),
                new SimpleGameValuesProvider("key", "secret", portalHost, "1", "5", null)));
        shadowOf(Looper.getMainLooper()).idle();
        return fzView;
    }

    /**
     * What the page's web client serves for the page's own address.
     */
    private static String page(FzView fzView, String url) throws IOException {
        WebResourceResponse response = shadowOf(fzView.getWebView()).getWebViewClient()
                .shouldInterceptRequest(fzView.getWebView(), url);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.io.InputStream in = response.getData()) {
            CacheStreamUtils.copyStream(in, out);
        }
        return out.toString("UTF-8");
    }

    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(view.getWebView()).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A bundle (format 1) holding the page index at /gic4/.
     */
    private static byte[] bundle(String index) throws IOException {
        byte[] content = index.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("bundle v1\0/gic4/\0text/html\0".getBytes(StandardCharsets.UTF_8));
        out.write(new byte[]{0, 0, 0, (byte) content.length});
        out.write(content);
        return out.toByteArray();
    }
}
