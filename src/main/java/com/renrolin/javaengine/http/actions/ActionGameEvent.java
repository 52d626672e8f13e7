/*
 * Command that takes an event name and an optional parameter bundle from the intent, waits until
 * the game state is Running, and then reports both back through the result receiver. This lets an
 * event be queued before the game has finished starting.
 */
package com.renrolin.javaengine.http.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.renrolin.javaengine.GameApplication;
import com.renrolin.javaengine.services.BaseIntentHandler;

public class ActionGameEvent extends BaseIntentHandler
{
	public static final String EXTRA_NAME              = "_event";
	public static final String EXTRA_PARAMS            = "_params";

	@Override
	public void doExecute(Intent intent, Context context, ResultReceiver callback)
	{
		Bundle params = new Bundle();
		
		String eventName = intent.getStringExtra(EXTRA_NAME);
		Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS);

		params.putString(EXTRA_NAME, eventName);
		// An empty or missing bundle is left out, so receivers see the params key only when there
		// are parameters.
		if (bundle != null && bundle.size() > 0)
		{
			params.putBundle(EXTRA_PARAMS, bundle);
		}
		
		// Wait until the game is running before delivering the event
		while (GameApplication.getInstance().getGameState() != GameApplication.GLGameState.Running)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// This runs only after the wait has ended, so RESULT_SUCCESS also means the game was
		// running at the time of delivery.
		sendUpdate(RESULT_SUCCESS, params);
	}

}
