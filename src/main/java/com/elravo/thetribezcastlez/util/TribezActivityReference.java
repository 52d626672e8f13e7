/*
 * Keeps the current TheTribezActivity by registering a listener that stores the activity on start
 * and clears it on stop, so get() returns null outside that window.
 */
package com.elravo.thetribezcastlez.util;

import com.elravo.thetribezcastlez.TheTribezActivity;

public class TribezActivityReference {
	
	TheTribezActivity activity = null;
	
	final ActivityListener<TheTribezActivity> activityListener = new ActivityListener<TheTribezActivity>() {
		
		@Override
		public void onStart(TheTribezActivity act) {
			activity = act;
		}
		
		@Override
		public void onStop(TheTribezActivity act) {
			activity = null;
		}	
	};
	
	public TribezActivityReference(){
		// Registration happens here, so get() stays null until the next start after construction.
		TheTribezActivity.addListener(new TheTribezActivity.ListenerRef(activityListener));
	}
	
	public TheTribezActivity get(){
		return activity;
	}
	
}
