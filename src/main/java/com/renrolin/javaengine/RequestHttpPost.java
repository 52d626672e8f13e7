package com.renrolin.javaengine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrolin.billing.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The POST twin of RequestHttpGet: posts the body with the given content type off the UI thread
 * and reports the outcome as the same EVENT_HTTP_RESPONSE or EVENT_HTTP_FAILED event.
 */
public class RequestHttpPost extends AsyncTask<Void, String, Boolean> {
    private String mRequest;
    private String mContentType;
    private byte[] mPostData;
    private long mPtrServer;
    private long mPtrUserObject;

    private ByteArrayOutputStream out;
    private int mResponseCode;

    public RequestHttpPost(String request, String contentType, long ptrServer, long ptrUserObject, byte[] postData) {
        mRequest = request;
        mContentType = contentType;
        mPtrServer = ptrServer;
        mPtrUserObject = ptrUserObject;
        mPostData = postData;
        Logger.d("RequestHttpPost", "RequestHttpPost mRequest = " + mRequest);
    }

    public RequestHttpPost(String request, String contentType, long ptrServer, long ptrUserObject) {
        this(request, contentType, ptrServer, ptrUserObject, null);
    }

    @Override
    protected Boolean doInBackground(Void... values) {
        boolean ret = false;
        DefaultHttpClient httpClient = HttpClientProvider.newInstance();
        try {
            HttpPost post = new HttpPost(mRequest);
            ByteArrayEntity entity = new ByteArrayEntity(mPostData != null ? mPostData : new byte[0]);
            if (!TextUtils.isEmpty(mContentType))
                entity.setContentType(mContentType);
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post);
            mResponseCode = response.getStatusLine().getStatusCode();
            out = new ByteArrayOutputStream();
            if (response.getEntity() != null) {
                InputStream in = response.getEntity().getContent();
                byte[] buffer = new byte[8 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            ret = true;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        HttpClientProvider.safeClose(httpClient);
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Bundle args = new Bundle();
        args.putByteArray("_responseData", out != null ? out.toByteArray() : "".getBytes());
        args.putLong("_ptrServer", mPtrServer);
        args.putLong("_ptrUserObject", mPtrUserObject);
        args.putInt("_statusCode", mResponseCode);
        GameEventHandler.getInstance().postEvent(result ? "EVENT_HTTP_RESPONSE" : "EVENT_HTTP_FAILED", args);
        out = null;
    }
}
