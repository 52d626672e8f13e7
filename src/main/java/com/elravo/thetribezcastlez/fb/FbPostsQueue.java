/*
 * Buffers post requests in a concurrent queue and, on sendPosts, drains it and routes each post by
 * its flags. A post goes to a share dialog, to a background ShareApi link share, or into a single
 * Graph request batch. Dialog, background and batch work is deferred through
 * app.addForegroundAction. Outcomes are only logged, except that Graph errors with session-invalid
 * subcodes log the user out when the network is available.
 */
package com.elravo.thetribezcastlez.fb;

import android.net.Uri;
import android.util.Log;

import com.renrolin.billing.utils.Logger;
import com.renrolin.javaengine.Utils;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.elravo.thetribezcastlez.TheTribezApplication;

import java.util.concurrent.ConcurrentLinkedQueue;

class FbPostsQueue {

	private final String TAG = "FbPostsQueue";
	/**
	 * The concurrent queue lets posts be added from any thread while another thread drains it.
	 */
	private final ConcurrentLinkedQueue<FbPostData> postsQueue;
	private final TheTribezApplication app;
	private final FbImpl impl;

	FbPostsQueue(TheTribezApplication app, FbImpl impl) {
		this.app = app;
		this.impl = impl;
		this.postsQueue = new ConcurrentLinkedQueue<FbPostData>();
	}

	public void sendPosts() {
		final GraphRequestBatch requestBatch = new GraphRequestBatch();
		Profile.getCurrentProfile();
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// With no access token nothing is drained, so queued posts stay for a later call.
		if (accessToken == null) {
			return;
		}
		while (!postsQueue.isEmpty()) {
			FbPostData fbPostData = postsQueue.poll();
			// isShowDialog is checked first, so a post with both flags set goes to the dialog.
			if (fbPostData.isShowDialog) {
				sharePostWithDialog(fbPostData);
			} else if (fbPostData.isShareInBackground) {
				shareInBackground(fbPostData);
			} else {
				GraphRequest request = createShareRequest(fbPostData, accessToken);
				requestBatch.add(request);
			}
		}

		// All plain Graph posts from one call are sent together in one asynchronous batch, and an
		// empty batch is skipped.
		if (!requestBatch.isEmpty()) {
			app.addForegroundAction(new Runnable() {
				@Override
				public void run() {
					requestBatch.executeAsync();
				}
			});
		}
	}

	public void add(FbPostData fbPostData) {
		postsQueue.add(fbPostData);
	}

	private void sharePostWithDialog(final FbPostData data) {
		app.addForegroundAction(new Runnable() {

			@Override
			public void run() {
				// Reads "description" as the quote and "link" as the shared URL from the post
				// parameters.
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setQuote(data.parameters.getString("description"))
						.setContentUrl(Uri.parse(data.parameters.getString("link"))).build();
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareDialog dialog = new ShareDialog(app.getForegroundActivity());
					dialog.registerCallback(impl.getCallbackManager(), emptyShareCallback);
					dialog.show(content, ShareDialog.Mode.FEED);
				} else {
					// If the feed dialog cannot be shown, the same content is shared directly
					// through ShareApi.
					ShareApi.share(content, emptyShareCallback);
				}
			}
		});

	}

	private final FacebookCallback<Sharer.Result> emptyShareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.i(TAG, "share canceled");
		}

		@Override
		public void onError(FacebookException error) {
			Log.i(TAG, String.format("share error: %s", error.toString()));
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Log.i(
					TAG,
					"share success: post id = "
							+ (result != null && result.getPostId() != null ? result.getPostId()
									: "(null)"));
		}
	};

	/**
	 * Only the "link" parameter is shared here; the try block covers just the scheduling of the
	 * runnable, not the share, which runs later.
	 */
	private void shareInBackground(final FbPostData data) {
		try {
			app.addForegroundAction(new Runnable() {

				@Override
				public void run() {
					Logger.e(
							TAG,
							"sendPosts ShowDialog facebook isShareInBackground: "
									+ data.parameters.getString("link"));
					ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(
							Uri.parse(data.parameters.getString("link"))).build();
					ShareApi.share(content, emptyShareCallback);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private GraphRequest createShareRequest(FbPostData postData, AccessToken accessToken) {
		// The request uses the post's own path, parameters and HTTP method, with the token read
		// when sendPosts ran.
		return new GraphRequest(accessToken, postData.graphPath, postData.parameters,
				postData.httpMethod, shareRequestCallback);
	}

	private final GraphRequest.Callback shareRequestCallback = new GraphRequest.Callback() {
		@Override
		public void onCompleted(GraphResponse graphResponse) {
			FacebookRequestError error = graphResponse.getError();
			if (graphResponse != null) {
				Log.e(TAG, "publish graphResponse: " + graphResponse.getRawResponse());
			}
			if (error != null) {
				Log.e(TAG, "EOG request error: " + error.getErrorCode());
				Log.e(TAG, "EOG request error: " + error.getErrorMessage());
				Log.e(TAG, "EOG request error: " + error.getErrorUserMessage());

				// A sub-error code from this list marks the session as invalid; while offline no
				// logout happens, and the loop returns after the first match.
				final int sessionInvalidCodes[] = { 458, 459, 460, 463, 464 };
				for (int i : sessionInvalidCodes) {
					if (error.getSubErrorCode() == i) {
						// The session is invalid
						if (Utils.isNetworkAvailable()) {
							impl.logout();
						}
						return;
					}
				}
			}
		}
	};
}
