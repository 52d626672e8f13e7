package com.renrolin.javaengine;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Hands out one HTTP client per request; the caller closes it with safeClose.
 */
public class HttpClientProvider
{
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	public static DefaultHttpClient newInstance()
	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * Shuts down the client's connections; errors are only logged.
	 */
	public static void safeClose(DefaultHttpClient client)
	{
		if (client == null)
			return;
		try
		{
			client.getConnectionManager().shutdown();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
