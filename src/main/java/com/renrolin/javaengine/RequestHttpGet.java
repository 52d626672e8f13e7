/*
 * Performs one HTTP GET off the main thread and reports the outcome as an event carrying the
 * response bytes, status code and two caller-supplied long handles. doInBackground runs the
 * request and fills the shared buffer and status field, then onPostExecute picks the success or
 * failure event, both built from that same state, and finally closes and drops the buffer. The
 * handles are only stored and passed back, so the receiver can match the reply to its caller.
 */
package com.renrolin.javaengine;

import android.os.AsyncTask;
import android.os.Bundle;

import com.renrolin.billing.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestHttpGet extends AsyncTask<Void, String, Boolean> {
    private String mRequest;
    private long mPtrServer;
    private long mPtrUserObject;

    private ByteArrayOutputStream out;
    /**
     * Stays 0 when an exception is thrown before a status line is read, so the failure event then
     * reports 0.
     */
    private int mResponseCode;

    public RequestHttpGet(String request, long ptrServer, long ptrUserObject) {
        mRequest = request;
        Logger.d("RequestHttpGet", "RequestHttpGet mRequest = " + mRequest);
        mPtrServer = ptrServer;
        mPtrUserObject = ptrUserObject;
    }

    @Override
    protected Boolean doInBackground(Void... values) {
        boolean ret = false;
        DefaultHttpClient httpClient = HttpClientProvider.newInstance();
        HttpResponse response;
        try {
            HttpGet get = new HttpGet(mRequest);
            response = httpClient.execute(get);
            mResponseCode = response.getStatusLine().getStatusCode();
            // A response without an entity gives a null stream, which skips the read loop and
            // still ends as success with an empty body.
            InputStream in = response.getEntity() != null ? response.getEntity().getContent() : null;
            out = new ByteArrayOutputStream();
            int n = 0;
            byte[] buffer = new byte[8 * 1024];
            while (in != null && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Any status code counts as success here, error statuses included; only an exception
            // makes the result false, so receivers must check the status code themselves.
            ret = true;
            Logger.d("RequestHttpGet", "GameSocialService get response server responseString: " + out.toString());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        } catch (java.lang.Error e) {
            e.printStackTrace();
		}
		// Placed after every catch so the client is released whether the request succeeded or
		// threw.
		HttpClientProvider.safeClose(httpClient);
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result)
            sendSuccessResult();
        else
            sendFailedResult();
        // Closed only after the event is posted, because both send methods copy the buffer with
        // toByteArray first.
        if (out != null) {
            try {
                out.close();
                out = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendSuccessResult() {
        Bundle args = new Bundle();
        // The buffer is null only when an exception came before it was created, such as in
        // execute; an empty array is then sent so the data key is always present.
        if (out != null) {
            args.putByteArray("_responseData", out.toByteArray());
        } else {
            args.putByteArray("_responseData", "".getBytes());
        }
        args.putLong("_ptrServer", mPtrServer);
        args.putLong("_ptrUserObject", mPtrUserObject);
        args.putInt("_statusCode", mResponseCode);
        GameEventHandler.getInstance().postEvent("EVENT_HTTP_RESPONSE", args);
    }

    private void sendFailedResult() {
        Bundle args = new Bundle();
        args.putInt("_statusCode", mResponseCode);
        args.putLong("_ptrServer", mPtrServer);
        args.putLong("_ptrUserObject", mPtrUserObject);
        if (out != null) {
            args.putByteArray("_responseData", out.toByteArray());
        } else {
            args.putByteArray("_responseData", "".getBytes());
        }
        GameEventHandler.getInstance().postEvent("EVENT_HTTP_FAILED", args);
    }
}
