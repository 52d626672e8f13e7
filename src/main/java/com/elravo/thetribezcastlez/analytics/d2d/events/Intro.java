/*
 * Custom event that sends its state word, such as started, as a "type" parameter.
 */
package com.elravo.thetribezcastlez.analytics.d2d.events;

import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;

public class Intro extends CustomEvent
{
	private String type = null;
	
	public Intro(String eventName, String value) {
		super( eventName );
		type = value;
	}
	
	public String toString() {
		return "Intro: " + type;
	}
	
	/**
	 * Builds new params on every send, replacing any set earlier through setParams.
	 */
	public void send() {
		CustomEventParams ceParams = new CustomEventParams();
		ceParams.putString("type", type);
		super.setParams(ceParams);
		super.send();
	}
}
