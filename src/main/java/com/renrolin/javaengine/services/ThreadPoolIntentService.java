package com.renrolin.javaengine.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Like IntentService, but each started Intent runs on a thread pool that the subclass configures,
 * so several intents are handled at once. The service stops itself when no intent is left running.
 */
public abstract class ThreadPoolIntentService extends Service
{
    /**
     * Describes the pool a subclass asks for in setupConfigurator.
     */
    public static class PoolConfigurator
    {
        private final int mThreads;

        public PoolConfigurator(int threads)
        {
            mThreads = threads;
        }

        ExecutorService createExecutor()
        {
            return Executors.newFixedThreadPool(mThreads);
        }
    }

    private ExecutorService mExecutor;
    private final AtomicInteger mRunning = new AtomicInteger();
    private volatile int mLastStartId;

    public ThreadPoolIntentService()
    {
        super();
    }

    protected abstract PoolConfigurator setupConfigurator();

    protected abstract void onHandleIntent(Intent intent);

    protected PoolConfigurator asFixedThreadPool(int threads)
    {
        return new PoolConfigurator(threads);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mExecutor = setupConfigurator().createExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        synchronized (this)
        {
            mLastStartId = startId;
            mRunning.incrementAndGet();
        }
        mExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (intent != null)
                        onHandleIntent(intent);
                }
                finally
                {
                    synchronized (ThreadPoolIntentService.this)
                    {
                        if (mRunning.decrementAndGet() == 0)
                            stopSelf(mLastStartId);
                    }
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (mExecutor != null)
            mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
