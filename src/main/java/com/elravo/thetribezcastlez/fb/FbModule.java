/*
 * Holds one static FbImpl that is created inside a foreground action. getImpl returns null until
 * that action has run, and calling initModule again replaces the instance.
 */
package com.elravo.thetribezcastlez.fb;

import android.util.Log;

import com.elravo.thetribezcastlez.TheTribezApplication;

public class FbModule {

	private static FbImpl impl;

	public static void initModule(final TheTribezApplication app) {
		app.addForegroundAction(new Runnable() {
			@Override
			public void run() {
				impl = new FbImpl(app);
				impl.setNativeImpl();
				Log.i("FbModule", "init done");
			}
		});
	}

	public static FbImpl getImpl() {
		return impl;
	}
}
