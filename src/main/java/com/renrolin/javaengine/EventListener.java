/*
 * Callback interface that receives an event name with its Bundle.
 */
package com.renrolin.javaengine;

import android.os.Bundle;

public interface EventListener {
	void EventOccured(String event, Bundle data);
}
