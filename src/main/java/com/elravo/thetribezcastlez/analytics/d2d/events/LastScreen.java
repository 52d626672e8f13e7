/*
 * Custom event that sends the screen name it was built with as a "name" parameter.
 */
package com.elravo.thetribezcastlez.analytics.d2d.events;

import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;

public class LastScreen extends CustomEvent
{
	private String screenName = null;
	
	public LastScreen(String eventName, String value) {
		super( eventName );
		screenName = value;
	}
	
	public String toString() {
		return "LastScreen: " + screenName;
	}
	
	/**
	 * Params are rebuilt on every send, so anything passed to setParams beforehand is overwritten.
	 */
	public void send() {
		CustomEventParams ceParams = new CustomEventParams();
		ceParams.putString("name", screenName);
		super.setParams(ceParams);
		super.send();
	}
}
