/*
 * IntentService that runs one command per intent. The intent action names a BaseIntentHandler
 * subclass, which is created by reflection and executed with the application context and the
 * receiver taken from the intent. IntentService handles intents one at a time on a worker thread,
 * so a long-running command holds up the ones queued behind it.
 */
package com.renrolin.javaengine.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.renrolin.billing.utils.Logger;

import java.lang.ref.WeakReference;

public class CommandExecutorService extends IntentService
{
    public static final String TAG = "CommandExecutorService";

    public CommandExecutorService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
            return;

        // This lowers the priority of the worker thread for the commands run on it.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        String action = intent.getAction();

        if (TextUtils.isEmpty(action))
            return;

        // The receiver may be null if the extra is absent. sendUpdate then records the result but
        // sends nothing.
        ResultReceiver receiver = getReceiver(intent);

        // The intent action holds the class name of the handler to run
        Class<?> c = null;
        BaseIntentHandler command = null;
        try
        {
            c = Class.forName(action);
            // The handler class needs a public no-argument constructor.
            command = (BaseIntentHandler) c.getConstructor().newInstance();
        }
        catch (Exception e)
        {
            // Any failure, including a class that cannot be found or a constructor that throws, is
            // reported as this ClassCastException.
            throw new ClassCastException(
                    (c != null ? c.toString() : action) + " must implement BaseIntentHandler");
        }

        if (command == null)
            return;

        Context context = getApplicationContext();

        if (context == null)
            return;

        // The context is wrapped because execute takes a WeakReference and skips the command if it
        // has been cleared.
        command.execute(intent, new WeakReference<Context>(context), receiver);
    }

    private ResultReceiver getReceiver(Intent intent)
    {
        Logger.e("GameCoreActivity", "onServiceCallback getReceiver EXTRA_STATUS_RECEIVER: " + BaseServiceTaskManager.EXTRA_STATUS_RECEIVER);
        return intent.getParcelableExtra(BaseServiceTaskManager.EXTRA_STATUS_RECEIVER);
    }
}
