package com.renrolin.javaengine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;


import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The test side of the engine host: an activity on GameCoreActivity, shadows that record what Java
 * hands to the engine and run GL-thread tasks at once, and a driver for the started services.
 */
public class EngineTestSupport
{
	/** The launcher activity's part (its error dialog and download screen do nothing here). */
	public static class TestGameActivity extends GameCoreActivity
	{
		@Override
		protected void showErrorDialog(String title, String content, boolean showFinishButton) {}

		@Override
		protected void initializeDownloadUI(int startResult) {}
	}

	/** Records the engine's natives that Java calls. */
	@Implements(GameView.class)
	public static class ShadowEngine extends ShadowGLThread
	{
		public static final List<String> calls = new CopyOnWriteArrayList<>();

		@Implementation public static void HttpRequestResponse(int code, long server, long user, byte[] data) { calls.add("HttpRequestResponse " + code + " " + server + " " + user + " " + new String(data)); }
		@Implementation public static void HttpRequestFailed(int code, long server, long user, byte[] data) { calls.add("HttpRequestFailed " + code + " " + server + " " + user + " " + new String(data)); }
		@Implementation public static void ServerRequestSuccess(String queryId, byte[] text, long server, long user) { calls.add("ServerRequestSuccess " + queryId + " " + new String(text) + " " + server + " " + user); }
		@Implementation public static void ServerRequestFail(String queryId, String text, long server) { calls.add("ServerRequestFail " + queryId + " " + text + " " + server); }
		@Implementation public static void StartDownloadFile() { calls.add("StartDownloadFile"); }
		@Implementation public static void FinishedDownloadFile() { calls.add("FinishedDownloadFile"); }
		@Implementation public static void FailedDownloadFile() { calls.add("FailedDownloadFile"); }
		@Implementation public static void SizeDefinedDownloadFile(int length) { calls.add("SizeDefinedDownloadFile " + length); }
		@Implementation public static void StartPackingPacks() { calls.add("StartPackingPacks"); }
		@Implementation public static void FinishedPackingPacks() { calls.add("FinishedPackingPacks"); }
		@Implementation public static void FailedPackingPacks() { calls.add("FailedPackingPacks"); }
		@Implementation public static void Activated() { calls.add("Activated"); }
		@Implementation public static void Deactivated() { calls.add("Deactivated"); }
		@Implementation public static void DialogSetInputText(String text, long dialog, long listener, int button) { calls.add("DialogSetInputText " + text + " " + dialog + " " + listener + " " + button); }
	}

	/** The GL thread of the host: queued tasks run at once. */
	@Implements(GLSurfaceView.class)
	public static class ShadowGLThread extends ShadowGLSurfaceView
	{
		@Implementation
		public void queueEvent(Runnable r) { r.run(); }
	}

	/** Starts a fresh game activity as the app's current one, with the game running. */
	public static ActivityController<TestGameActivity> startGame()
	{
		ShadowEngine.calls.clear();
		services.clear();
		GameEventHandler.getInstance().removeAllListeners();
		GameApplication.getInstance().m_App = null;
		GameApplication.getInstance().m_TaskManager = null;
		ActivityController<TestGameActivity> activity = Robolectric.buildActivity(TestGameActivity.class).setup();
		GameApplication.getInstance().setGameState(GameApplication.GLGameState.Running);
		return activity;
	}

	private static final Map<String, Service> services = new HashMap<>();

	/** The one instance of a service, as the system keeps it. */
	public static <T extends Service> T service(Class<T> c)
	{
		if (!services.containsKey(c.getName()))
			services.put(c.getName(), Robolectric.buildService(c).create().get());
		return c.cast(services.get(c.getName()));
	}

	/** Runs started services (one instance of each, as the system keeps it) and the main looper until done holds (10 s at most). */
	public static void runUntil(BooleanSupplier done) throws Exception
	{
		// Counted in rounds: this package is instrumented, so its clock stands still while the looper is paused.
		for (int round = 0; !done.getAsBoolean(); round++)
		{
			if (round > 1000)
				fail("timed out; engine calls: " + ShadowEngine.calls);
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			{
				service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class)).onStartCommand(intent, 0, services.size());
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A server on 127.0.0.1 that answers each path with the given status and body. */
	public static HttpServer server(final String path, final int status, final String body) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			byte[] request = exchange.getRequestBody().readAllBytes();
			byte[] answer = body.replace("$BODY", new String(request)).replace("$METHOD", exchange.getRequestMethod()).getBytes();
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			OutputStream os = exchange.getResponseBody();
			os.write(answer);
			os.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
