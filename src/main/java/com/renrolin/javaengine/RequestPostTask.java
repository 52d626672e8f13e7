package com.renrolin.javaengine;

import android.text.TextUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * The POST twin of RequestTask: posts the body and reports the UTF-8 answer as RequestTaskSuccess,
 * or RequestTaskFail when it is empty or the request fails.
 */
class RequestPostTask extends RequestTask
{
	private String mContentType;
	private byte[] mPostData;

	public RequestPostTask(String queryId, String request, long ptrServer, long ptrUserObject, String contentType, byte[] postData)
	{
		super(queryId, request, ptrServer, ptrUserObject);
		mContentType = contentType;
		mPostData = postData;
	}

	@Override
	protected HttpUriRequest createRequest(String url)
	{
		HttpPost post = new HttpPost(url);
		ByteArrayEntity body = new ByteArrayEntity(mPostData != null ? mPostData : new byte[0]);
		if (!TextUtils.isEmpty(mContentType))
			body.setContentType(mContentType);
		post.setEntity(body);
		return post;
	}
}
