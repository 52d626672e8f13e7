/*
 * Runs the same reflective handler dispatch as CommandExecutorService, but on the thread pool its
 * base class provides. This allows several commands to run at the same time instead of one after
 * another. Results go to the receiver stored under EXTRA_STATUS_RECEIVER.
 */
package com.renrolin.javaengine.services;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class MultiThreadPoolExecutorService extends ThreadPoolIntentService
{
    public static final String TAG = "QueueThreadPoolExecutorService";

    private ResultReceiver getReceiver(Intent intent)
    {
        return intent.getParcelableExtra(BaseServiceTaskManager.EXTRA_STATUS_RECEIVER);
    }

    @Override
    protected PoolConfigurator setupConfigurator()
    {
        // Requests a fixed pool of 20 threads from the base class, which limits how many commands
        // run at once.
        return asFixedThreadPool(20);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        String action = intent.getAction();

        if (TextUtils.isEmpty(action))
            return;

        // The lookup uses the static key set by the most recently constructed
        // BaseServiceTaskManager.
        ResultReceiver receiver = getReceiver(intent);

        // The intent action holds the class name of the handler to run
        Class<?> c = null;
        BaseIntentHandler command = null;
        try
        {
            c = Class.forName(action);
            // The action must be a fully qualified class name with a public no-argument
            // constructor.
            command = (BaseIntentHandler) c.getConstructor().newInstance();
        }
        catch (Exception e)
        {
            // Any lookup or construction failure is reported as this ClassCastException.
            throw new ClassCastException(
                    (c != null ? c.toString() : action) + " must implement BaseIntentHandler");
        }

        if (command == null)
            return;

        Context context = getApplicationContext();

        if (context == null)
            return;

        command.execute(intent, new WeakReference<Context>(context), receiver);
    }
}
