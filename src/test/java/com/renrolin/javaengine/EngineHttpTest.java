package com.renrolin.javaengine;

import static com.renrolin.javaengine.EngineTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEngine.class, ShadowGLThread.class})
public class EngineHttpTest
{
	private HttpServer server;

	@Before
	public void setUp() throws Exception
	{
		server = server("/api", 200, "$METHOD:$BODY");
		startGame();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	@Test
	public void sendHttpRequestAnswersAsResponseEvent() throws Exception
	{
		GameView.sendHttpRequest(url(server, "/api"), "put", new String[] {"X-Game", "1"}, "hi".getBytes(), 7, 9);
		runUntil(() -> !ShadowEngine.calls.isEmpty());
		assertEquals("[HttpRequestResponse 200 7 9 PUT:hi]", ShadowEngine.calls.toString());
	}

	@Test
	public void refusedRequestAnswersAsFailedEvent() throws Exception
	{
		String closed = url(server, "/api");
		server.stop(0);
		GameView.sendHttpRequest(closed, "get", null, null, 7, 9);
		runUntil(() -> !ShadowEngine.calls.isEmpty());
		assertEquals("[HttpRequestFailed 0 7 9 ]", ShadowEngine.calls.toString());
	}

	@Test
	public void getAnsweredWithNoContentIsAResponse() throws Exception
	{
		HttpServer empty = server("/empty", 204, "");
		try
		{
			GameView.sendHttpGet(url(empty, "/empty"), 1, 2);
			runUntil(() -> !ShadowEngine.calls.isEmpty());
			assertEquals("[HttpRequestResponse 204 1 2 ]", ShadowEngine.calls.toString());
		}
		finally
		{
			empty.stop(0);
		}
	}

	@Test
	public void getAndPostTasksAnswerTheEngine() throws Exception
	{
		GameView.sendHttpGet(url(server, "/api"), 1, 2);
		runUntil(() -> ShadowEngine.calls.size() == 1);
		GameView.sendHttpPost(url(server, "/api"), "text/plain", 3, 4, "body".getBytes());
		runUntil(() -> ShadowEngine.calls.size() == 2);
		GameView.sendDeviceQuery("q1", url(server, "/api"), 5, 6);
		runUntil(() -> ShadowEngine.calls.size() == 3);
		GameView.sendDevicePostQuery("q2", url(server, "/api"), 7, 8, "text/plain", "data".getBytes());
		runUntil(() -> ShadowEngine.calls.size() == 4);
		server.stop(0);
		GameView.sendDeviceQuery("q3", url(server, "/api"), 9, 10);
		runUntil(() -> ShadowEngine.calls.size() == 5);
		assertEquals("[HttpRequestResponse 200 1 2 GET:, HttpRequestResponse 200 3 4 POST:body, "
				+ "ServerRequestSuccess q1 GET: 5 6, ServerRequestSuccess q2 POST:data 7 8, ServerRequestFail q3  9]",
				ShadowEngine.calls.toString());
	}
}
