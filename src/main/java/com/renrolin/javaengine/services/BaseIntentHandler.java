/*
 * Base class for commands run by the executor services. execute stores the callback and takes a
 * snapshot of connectivity, then calls the subclass's doExecute. doExecute reports through
 * sendUpdate, which records the latest result code and forwards it to the receiver. getMethod maps
 * a verb string to the HTTP method enum.
 */
package com.renrolin.javaengine.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.renrolin.javaengine.http.RestHttpHelper;
import com.renrolin.javaengine.util.ConnectionDetector;

import java.lang.ref.WeakReference;

public abstract class BaseIntentHandler
{
    protected boolean hasInternet = false;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 1;
    public static final int RESULT_EXCEPTION = 2;

    public static final String RESPONSE_DATA = "data";
    public static final String RESPONSE_ERROR = "error";

    public static final String PARAM_RESPONSE_ERROR = "error";

    private ResultReceiver mCallback;

    protected boolean isInternetConnection()
    {
        return hasInternet;
    }

    protected void sendUpdate(int result, Bundle responseData)
    {
        // The code is recorded even when there is no receiver, so getResult still reflects the
        // last update.
        mResult = result;
        if (mCallback != null)
            mCallback.send(result, responseData);
    }

    public abstract void doExecute(Intent intent, Context context, ResultReceiver callback);

    private int mResult;

    public final void execute(Intent intent, WeakReference<Context> weakReference, ResultReceiver callback)
    {
        // Without a live context the command is skipped: no callback is stored and doExecute is
        // never called.
        if (weakReference == null || weakReference.get() == null)
            return;

        mCallback = callback;
        // Connectivity is sampled once before doExecute. isInternetConnection returns this
        // snapshot and is not rechecked later.
        hasInternet = ConnectionDetector.isConnectingToInternet();
        doExecute(intent, weakReference.get(), callback);
    }

    public int getResult()
    {
        return mResult;
    }

    /**
     * The match ignores case, so "Post" gives POST. A null, empty or unrecognised verb such as
     * "patch" falls back to GET.
     */
    public RestHttpHelper.EMethod getMethod(String method)
    {
        if (TextUtils.isEmpty(method))
            return RestHttpHelper.EMethod.GET;

        if (method.compareToIgnoreCase("post") == 0)
            return RestHttpHelper.EMethod.POST;
        else if (method.compareToIgnoreCase("delete") == 0)
            return RestHttpHelper.EMethod.DELETE;
        else if (method.compareToIgnoreCase("put") == 0)
            return RestHttpHelper.EMethod.PUT;

        return RestHttpHelper.EMethod.GET;
    }
}
