package com.renrolin.javaengine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The POST twin of RequestTask: posts the body and reports the UTF-8 answer as RequestTaskSuccess,
 * or RequestTaskFail when it is empty or the request fails.
 */
class RequestPostTask extends AsyncTask<Void, String, String>
{
	private String mRequest;
	private String mQueryId;
	private long mPtrServer;
	private long mPtrUserObject;
	private String mContentType;
	private byte[] mPostData;

	public RequestPostTask(String queryId, String request, long ptrServer, long ptrUserObject, String contentType, byte[] postData)
	{
		mQueryId = queryId;
		mRequest = request;
		mPtrServer = ptrServer;
		mPtrUserObject = ptrUserObject;
		mContentType = contentType;
		mPostData = postData;
	}

	protected String doInBackground(Void... param)
	{
		DefaultHttpClient httpclient = HttpClientProvider.newInstance();
		String result = null;
		try
		{
			HttpPost post = new HttpPost(mRequest);
			ByteArrayEntity body = new ByteArrayEntity(mPostData != null ? mPostData : new byte[0]);
			if (!TextUtils.isEmpty(mContentType))
				body.setContentType(mContentType);
			post.setEntity(body);
			HttpResponse response = httpclient.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				InputStream is = entity.getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buff = new byte[8 * 1024];
				int len;
				while ((len = is.read(buff)) != -1)
					bos.write(buff, 0, len);
				is.close();
				result = new String(bos.toByteArray(), "UTF-8");
			}
		}
		catch (Exception | Error e)
		{
			e.printStackTrace();
		}
		HttpClientProvider.safeClose(httpclient);
		return result;
	}

	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		boolean success = !TextUtils.isEmpty(result);
		Bundle b = new Bundle();
		b.putString("_queryId", mQueryId);
		b.putByteArray("_requestText", success ? result.getBytes() : new byte[0]);
		b.putLong("_ptrServer", mPtrServer);
		b.putLong("_ptrUserObject", mPtrUserObject);
		GameEventHandler.getInstance().postEvent(success ? RequestTask.Event_RequestTaskSuccess : RequestTask.Event_RequestTaskFail, b);
	}
}
