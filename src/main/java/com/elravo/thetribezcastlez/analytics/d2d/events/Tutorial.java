/*
 * Tutorial step event that reports its step through Dev2DevWrapper.tutorialCompleted on send.
 */
package com.elravo.thetribezcastlez.analytics.d2d.events;

import com.elravo.thetribezcastlez.analytics.d2d.Dev2DevEvent;
import com.elravo.thetribezcastlez.analytics.d2d.Dev2DevWrapper;

public class Tutorial implements Dev2DevEvent
{
	private int step = -1;
	
	public Tutorial(int step) {		
		this.step = step;
	}
	
	public String toString() {
		return String.format("Tutorial: step %d", step);
	}
	
	/**
	 * Any int is forwarded unchanged, because the constructor does no range check.
	 */
	public void send() {
		Dev2DevWrapper.tutorialCompleted(step);
	}
}
