/*
 * Shows a chain of Facebook web dialogs on the foreground activity, one for each Bundle in the
 * list, taking bundles from the front of the list. When a dialog completes, the recipients parsed
 * from its result go to the callback, the dialog is dismissed, and the next bundle is shown only
 * if that dialog ended without an error. The list shrinks as dialogs are shown, and the dialog
 * field always holds the one currently open.
 */
package com.elravo.thetribezcastlez.fb;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;
import com.elravo.thetribezcastlez.TheTribezApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

class FbInviteDialog {

	public static final String TAG = "FbInviteDialog";

	private final TheTribezApplication app;
	private final FbImpl impl;
	private WebDialog dialog;

	public interface Callback {
		void onComplete(List<String> receivers);
	}

	FbInviteDialog(TheTribezApplication app, FbImpl impl) {
		this.app = app;
		this.impl = impl;
	}

	/**
	 * The caller's list is emptied in place as dialogs are shown, so it must not be reused or
	 * changed while the chain is running.
	 */
	public void showMultipleDialogs(final String action, final ArrayList<Bundle> params,
			final Callback callback) {
		app.addForegroundAction(new Runnable() {
			@Override
			public void run() {
				showRecursive(action, params, callback);
			}
		});
	}

	private void showRecursive(final String action, final ArrayList<Bundle> params,
			final Callback callback) {
		// The recursion ends here once every bundle has been shown; an empty list at the start
		// shows nothing and never calls the callback.
		if (params.isEmpty()) {
			Log.e(TAG, "showRecursive: empty params, invite finished");
			return;
		}

		WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				// A cancellation is not logged, but it is still a non-null error, so it also stops
				// the chain below.
				if (error != null && !(error instanceof FacebookOperationCanceledException)) {
					Log.e(TAG, "inviteFriends error: " + error.getMessage());
				}
				if (values != null) {
					List<String> receivers = parseInviteBundle(values);
					callback.onComplete(receivers);
				}

				dialog.dismiss();

				if (error == null) {
					Log.e(TAG, "showRecursive: invite sent");
					Log.e(TAG, "showRecursive: pushing more requests");
					showRecursive(action, params, callback);
				} else {
					Log.e(TAG, "showRecursive: last invite failed, won't send other chunks");
				}
			}
		};

		// remove(0) takes the first bundle, so the chunks are shown in list order and each
		// recursive call sees one fewer.
		dialog = new WebDialog.Builder(app.getForegroundActivity(), action, params.remove(0))
				.setOnCompleteListener(listener).build();

		Window window = dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.show();
	}

	/**
	 * Collects the value of every key that contains "to[" either raw or URL-encoded as "to%5B",
	 * e.g. "to%5B0%5D" or "to[1]"; a bundle with no such keys yields an empty list.
	 */
	private List<String> parseInviteBundle(Bundle values) {
		List<String> receivers = new ArrayList<String>();
		String to = "to[";

		try {
			to = URLEncoder.encode("to[", "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Nothing to do.
		}

		for (String key : values.keySet()) {
			if (key.contains(to) || key.contains("to[")) {
				receivers.add(values.getString(key));
			}
		}
		return receivers;
	}

}
