/*
 * No-op callbacks for Android activity lifecycle, input, permission and result events, each taking
 * the activity as type A, so a subclass overrides only the events it cares about. Most callbacks
 * do nothing, and the two boolean ones return false.
 */
package com.elravo.thetribezcastlez.util;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class ActivityListener<A> {
	public void onCreate(A act, Bundle savedInstanceState) {
	}

	public void onStart(A act) {
	}

	public void onResume(A act) {
	}

	public void onPause(A act) {
	}

	public void onStop(A act) {
	}

	public void onSaveInstanceState(A act, Bundle outState) {
	}

	public void onDestroy(A act) {
	}

	/**
	 * Key handling defaults to false, so a listener reports the key as not handled unless it
	 * overrides this.
	 */
	public boolean onKeyDown(A act, int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onWindowFocusChanged(A act, boolean hasFocus) {
	}

	public void onConfigurationChanged(A act, Configuration newConfig) {
	}
	
	public void onRequestPermissionsResult(A act, int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
