/*
 * Starts service commands and sends their results to registered listeners. createIntent builds an
 * intent with a fresh ResultReceiver bound to the request id. runRequest records the request as
 * pending and starts the service. When a result arrives, the request is removed from the pending
 * set and passed to every listener. If no listener is registered at that moment, the result is
 * queued until onResume finds listeners.
 */
package com.renrolin.javaengine.services;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.SparseArray;

import com.renrolin.billing.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseServiceTaskManager
{
    private static class PendingServiceAction
    {
        public int requestId;
        public Intent requestIntent;
        public int resultCode;
        public Bundle data;
    }

    public static final String TAG = "BaseServiceTaskManager";
    /**
     * This is static and is reassigned by each constructor from the package name. Services read it
     * to find the receiver extra, so the sender and the services must agree on its value.
     */
    public static String EXTRA_STATUS_RECEIVER;

    private ConcurrentLinkedQueue<IServiceCallbackListener> mListeners = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<PendingServiceAction> mPendingServiceActions;
    /**
     * Ids start at 0 and increase by one for each createId call, so they are unique within one
     * manager.
     */
    private AtomicInteger mIdCounter = new AtomicInteger();
    /**
     * Maps a request id to its intent while the request is waiting for its first result.
     */
    private SparseArray<Intent> mPendingActivities = new SparseArray<>();
    private WeakReference<Application> mApplication;

    public BaseServiceTaskManager(Application app)
    {
        mApplication = new WeakReference<>(app);
        mPendingServiceActions = new ConcurrentLinkedQueue<>();
        if (mApplication != null && mApplication.get() != null)
            EXTRA_STATUS_RECEIVER = mApplication.get().getPackageName() + ".STATUS_RECEIVER";
    }

	public void addListener(IServiceCallbackListener listener)
    {
        if (mListeners == null)
            return;
		// Adding a listener that is already present does nothing, so it is not called twice for
		// one result.
		if(!mListeners.isEmpty() && mListeners.contains(listener))
			return;
		mListeners.add(listener);
	}
	
	public void removeListener(IServiceCallbackListener listener)
    {
		if(mListeners != null && !mListeners.isEmpty())
			mListeners.remove(listener);
	}
	
	public boolean isPending(int requestId)
    {
        return mPendingActivities.get(requestId) != null;
	}

    public void onResume()
    {
        sendPendingActions();
    }

    /**
     * The queue is drained only when at least one listener exists. Otherwise queued results stay
     * in place for a later onResume.
     */
    private void sendPendingActions()
    {
        if (mPendingServiceActions == null)
            return;

        if(mListeners == null || mListeners.isEmpty())
            return;


        // Each queued result is removed before delivery, so it reaches the current listeners
        // exactly once.
        while(!mPendingServiceActions.isEmpty()) {
            PendingServiceAction pendingAction = mPendingServiceActions.poll();
            if(pendingAction == null)
                continue;

            for(IServiceCallbackListener listener : mListeners)
            {
                if(listener != null){
                    listener.onServiceCallback(pendingAction.requestId, pendingAction.requestIntent, pendingAction.resultCode, pendingAction.data);
                }
            }
        }
    }

	protected int createId()
    {
		return mIdCounter.getAndIncrement();
	}
	
	protected int runRequest(int requestId, Intent intent)
    {
		// The request is marked pending before the service starts. This ensures that a result
		// arriving quickly finds its entry.
		mPendingActivities.append(requestId, intent);
        if (mApplication != null && mApplication.get() != null)
		    mApplication.get().startService(intent);
		return requestId;
	}
	
	protected Intent createIntent(Class<?> clazz, String intentName, final int requestId)
    {
        if (mApplication == null || mApplication.get() == null)
            return null;
        Intent intent = new Intent(mApplication.get(), clazz);
        intent.setAction(intentName);
		// The no-argument Handler binds to the looper of the thread calling createIntent. Results
		// are therefore handled on that thread, which must have a looper.
		intent.putExtra(EXTRA_STATUS_RECEIVER, new ResultReceiver(new Handler())
        {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData)
            {
				// The intent is read before removal so that it can be passed along with the
				// result.
				Intent requestIntent = mPendingActivities.get(requestId);
				// Only the first result for an id is handled. Because the entry is removed here,
				// any later update for the same request, such as a second sendUpdate, is ignored.
				if(isPending(requestId))
                {
					mPendingActivities.remove(requestId);
					// Keep the result for delivery once a listener is registered
					if(mListeners.isEmpty())
                    {
                        PendingServiceAction pendingAction = new PendingServiceAction();

                        pendingAction.requestId = requestId;
                        pendingAction.requestIntent = requestIntent;
                        pendingAction.resultCode = resultCode;
                        pendingAction.data = resultData;

						mPendingServiceActions.add(pendingAction);
					}
					// When the result was just queued, the set is empty and this loop delivers
					// nothing.
					for(IServiceCallbackListener listener : mListeners)
                    {
						if(listener != null){
                            Logger.e("GameCoreActivity", "onServiceCallback IServiceCallbackListener resultCode: " + resultCode);
                            listener.onServiceCallback(requestId, requestIntent, resultCode, resultData);
                        }
					}
				}
			}
		});
		return intent;
	}
}
