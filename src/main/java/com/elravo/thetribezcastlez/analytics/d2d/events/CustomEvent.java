/*
 * Generic named analytics event whose optional parameters decide which Dev2DevWrapper.customEvent
 * overload it goes through.
 */
package com.elravo.thetribezcastlez.analytics.d2d.events;

import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.elravo.thetribezcastlez.analytics.d2d.Dev2DevEvent;
import com.elravo.thetribezcastlez.analytics.d2d.Dev2DevWrapper;

public class CustomEvent implements Dev2DevEvent
{
	private String name = null;
	private CustomEventParams params = null;
		
	public CustomEvent(String eventName) {
		name = eventName;
	}
	
	public String toString() {
		return "CustomEvent: " + name;
	}
	
	/**
	 * Until setParams is called, or after setParams(null), the name-only overload is used.
	 */
	public void send() {
		if (params != null)
			Dev2DevWrapper.customEvent(name, params);
		else
			Dev2DevWrapper.customEvent(name);
	}
	
	public void setParams(CustomEventParams ce_params) {
		params = ce_params;
	}
}
