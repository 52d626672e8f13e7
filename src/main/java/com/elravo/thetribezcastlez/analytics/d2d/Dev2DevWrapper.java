package com.elravo.thetribezcastlez.analytics.d2d;

import android.util.Log;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;

/**
 * Single point that forwards to ElteNix. Every call is logged, even when forwarding is switched
 * off.
 */
public class Dev2DevWrapper {
	final public static String TAG = "Dev2DevWrapper";
	/**
	 * When true, calls are only logged and nothing reaches ElteNix.
	 */
	final public static boolean TEST_MODE = false;
	
	public static void tutorialCompleted(int step)
	{
		Log.i(TAG, String.format("tutorialCompleted: %d", step));
		if ( !TEST_MODE )
			ElteNix.tutorialCompleted(step);
	}

	public static void levelUp(int level)
	{
		Log.i(TAG, String.format("levelUp: %d", level));
		if ( !TEST_MODE )
			ElteNix.levelUp(level);
	}
	
	public static void customEvent(String eventName)
	{
		Log.i(TAG, String.format("customEvent: %s", eventName));
		if ( !TEST_MODE )
			ElteNix.customEvent(eventName);
	}
	
	public static void customEvent(String eventName, CustomEventParams eventParams)
	{
		Log.i(TAG, String.format("customEvent: %s", eventName));
		if ( !TEST_MODE )
			ElteNix.customEvent(eventName, eventParams);
	}
}
