/*
 * Ties a Facebook ProfileTracker to the activity lifecycle: start registers this object as an
 * activity listener, tracking begins on resume and ends on stop. Each profile change triggers a
 * fresh profile fetch for the current token. The isTracking checks let repeated resume or stop
 * calls pass without effect.
 */
package com.elravo.thetribezcastlez.fb;

import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.elravo.thetribezcastlez.TheTribezActivity;
import com.elravo.thetribezcastlez.util.ActivityListener;

class FbProfileTracker extends ActivityListener<TheTribezActivity> {

	private final ProfileTracker tracker = new ProfileTracker() {
		@Override
		protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
			Profile.fetchProfileForCurrentAccessToken();
		}
	};

	public void start() {
		// Registration wraps this object in a ListenerRef, while stop passes this object itself to
		// removeListener.
		TheTribezActivity.addListener(new TheTribezActivity.ListenerRef(this));
	}

	public void stop() {
		TheTribezActivity.removeListener(this);
		if (tracker.isTracking()) {
			tracker.stopTracking();
		}
	}

	@Override
	public void onResume(TheTribezActivity activity) {
		if (!tracker.isTracking()) {
			tracker.startTracking();
		}
	}

	@Override
	public void onStop(TheTribezActivity activity) {
		if (tracker.isTracking()) {
			tracker.stopTracking();
		}
	}
}
