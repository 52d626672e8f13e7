/*
 * Fetches a URL on a background thread and reports the body as a game event. doInBackground
 * executes the request from createRequest and reads the whole entity into memory. It decodes the
 * body as UTF-8, and any exception or error yields null. onPostExecute posts RequestTaskSuccess
 * for a non-empty body and RequestTaskFail otherwise. Both Bundles carry the query id, the body
 * bytes and the two long values passed in unchanged.
 */
package com.renrolin.javaengine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

class RequestTask extends AsyncTask<Void, String, String>
{
	private String mRequest;
	private String mQueryId;
	/**
	 * Opaque value passed into the result Bundle unchanged; nothing here reads it.
	 */
	private long mPtrServer;
	private long mPtrUserObject;

	public static final String Event_RequestTaskSuccess = "RequestTaskSuccess";
	public static final String Event_RequestTaskFail = "RequestTaskFail";

	public RequestTask(String queryId, String request, long ptrServer, long ptrUserObject)
	{
		mQueryId = queryId;
		mRequest = request;
		mPtrServer = ptrServer;
		mPtrUserObject = ptrUserObject;
	}
	
	protected String doInBackground(Void... param)
	{
		DefaultHttpClient httpclient = HttpClientProvider.newInstance();
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		String result = null;
		try
		{
			HttpResponse response = httpclient.execute(createRequest(mRequest));
			HttpEntity entity = response.getEntity();

			is = entity.getContent();
			bos = new ByteArrayOutputStream();
			// The body is read in 8 KB chunks until read returns -1, then decoded once as a whole.
			// A multibyte character split across chunks therefore decodes correctly.
			byte[] buff = new byte[8 * 1024];
			int len;
			while ((len = is.read(buff)) != -1)
			{
				bos.write(buff, 0, len);
			}
			result = new String(bos.toByteArray(), "UTF-8");
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (bos != null) bos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				if (is != null) is.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Runs after the finally block and after every catch, so the client is closed on success
		// and failure alike.
		HttpClientProvider.safeClose(httpclient);
		return result;
	}
	
	/** The request sent: a GET here, a POST in RequestPostTask. */
	protected HttpUriRequest createRequest(String url)
	{
		return new HttpGet(url);
	}

	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		// An empty body counts as a failure, just like the null left by a caught exception.
		if (!TextUtils.isEmpty(result))
		{
			sendSuccessResult(result);
		}
		else
		{
			sendFailedResult(result);
		}
	}

	private void sendSuccessResult(String result)
	{
		Bundle b = new Bundle();
		b.putString("_queryId", mQueryId);
		// getBytes uses the platform default charset, not the UTF-8 used for decoding above.
		b.putByteArray("_requestText", result.getBytes());
		b.putLong("_ptrServer", mPtrServer);
		b.putLong("_ptrUserObject", mPtrUserObject);
		GameEventHandler.getInstance().postEvent(Event_RequestTaskSuccess, b);
	}

	private void sendFailedResult(String result)
	{
		Bundle b = new Bundle();
		b.putString("_queryId", mQueryId);
		if (TextUtils.isEmpty(result))
		{
			// Failures still carry an empty byte array, so the receiver always finds the
			// _requestText key.
			b.putByteArray("_requestText", new String("").getBytes());
		}
		else
		{
			b.putByteArray("_requestText", result.getBytes());
		}
		b.putLong("_ptrServer", mPtrServer);
		b.putLong("_ptrUserObject", mPtrUserObject);
		GameEventHandler.getInstance().postEvent(Event_RequestTaskFail, b);
	}
}
