package com.renrolin.javaengine.http;

import static com.renrolin.javaengine.EngineTestSupport.server;
import static com.renrolin.javaengine.EngineTestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestHttpHelperTest
{
	@Test
	public void signedRequestsReachTheServer() throws Exception
	{
		List<String> seen = new CopyOnWriteArrayList<>();
		HttpServer server = recordingServer(201, seen);
		String url = url(server, "/api");
		try
		{
			RestHttpResult form = new RestHttpHelper().runRequest(RestHttpHelper.EMethod.POST, url,
					Arrays.asList(new BasicNameValuePair("level", "7")));
			RestHttpResult upload = new RestHttpHelper().runRequestBinary(RestHttpHelper.EMethod.POST, url,
					Arrays.asList(new FormBodyPart("photo", new ByteArrayBody("PIXELS".getBytes(), "shot.jpg"))));
			new RestHttpHelper().runRequest(RestHttpHelper.EMethod.GET, url, Arrays.asList(new BasicNameValuePair("level", "7 up")));
			new RestHttpHelper().runRequest(RestHttpHelper.EMethod.DELETE, url + "?a=1", Arrays.asList(new BasicNameValuePair("item", "3")));

			assertEquals("SUCCESS 201 1 SUCCESS 201", form.status + " " + form.code + " " + form.result.getInt("ok") + " " + upload.status + " " + upload.code);
			assertTrue(seen.get(0), seen.get(0).matches("POST OAuth .*oauth_signature=\"[^\"]+\".* level=7 null"));
			assertTrue(seen.get(1), seen.get(1).matches("(?s)POST OAuth .*oauth_signature=.*name=\"photo\"; filename=\"shot.jpg\".*PIXELS.*"));
			// the pairs of a GET or DELETE are the URL's query, under the signature
			assertTrue(seen.get(2), seen.get(2).matches("GET OAuth .*oauth_signature=\"[^\"]+\".*  level=7\\+up"));
			assertTrue(seen.get(3), seen.get(3).matches("DELETE OAuth .*oauth_signature=\"[^\"]+\".*  a=1&item=3"));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void noContentReplyKeepsItsStatusCode() throws Exception
	{
		HttpServer server = server("/api", 204, "");
		String url = url(server, "/api");
		try
		{
			RestHttpResult form = new RestHttpHelper().runRequest(RestHttpHelper.EMethod.PUT, url);
			RestHttpResult upload = new RestHttpHelper().runRequestBinary(RestHttpHelper.EMethod.PUT, url,
					Arrays.asList(new FormBodyPart("photo", new ByteArrayBody("PIXELS".getBytes(), "shot.jpg"))));

			assertEquals("EXCEPTION 204 EXCEPTION 204", form.status + " " + form.code + " " + upload.status + " " + upload.code);
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void emptyBinaryBodyStillSendsSignedFormParts() throws Exception
	{
		List<String> seen = new CopyOnWriteArrayList<>();
		HttpServer server = recordingServer(200, seen);
		String url = url(server, "/api");
		try
		{
			RestHttpResult upload = new RestHttpHelper().runRequestBinary(RestHttpHelper.EMethod.POST, url, new byte[0],
					Arrays.asList(new FormBodyPart("caption", new ByteArrayBody("HELLO".getBytes(), "caption.txt"))));

			assertEquals("SUCCESS 200", upload.status + " " + upload.code);
			assertTrue(seen.get(0), seen.get(0).matches("(?s)POST OAuth .*oauth_signature=.*name=\"caption\".*HELLO.*"));
		}
		finally
		{
			server.stop(0);
		}
	}

	/** A server on 127.0.0.1 that records each request as "method authorization body query" and answers {"ok":1}. */
	private static HttpServer recordingServer(int status, List<String> seen) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api", exchange -> {
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization")
					+ " " + new String(exchange.getRequestBody().readAllBytes()) + " " + exchange.getRequestURI().getRawQuery());
			byte[] answer = "{\"ok\":1}".getBytes();
			exchange.sendResponseHeaders(status, answer.length);
			OutputStream os = exchange.getResponseBody();
			os.write(answer);
			os.close();
		});
		server.start();
		return server;
	}
}
