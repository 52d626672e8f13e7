package com.elravo.thetribezcastlez.vk;

import android.util.Log;

import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Wraps VK SDK execution with numbered log lines and passes each result unchanged to the given
 * listener.
 */
public class VKApiWrapper {
	
	public interface RequestListener {
		void onSuccess(VKResponse response);
		void onFailure(VKError fail);
	}
	
	public interface BatchRequestListener {
		void onSuccess(VKResponse[] response);
		void onFailure(VKError fail);
	}
	
	private static final String TAG = "VKApiWrapper";
	
	/**
	 * Shared by single and batch requests, so ids are unique across both kinds and count up from 0
	 * in issue order.
	 */
	private static AtomicLong lastRequestId = new AtomicLong(0);

	/**
	 * Nice way to write requests, response and error handling in debug console
	 * @param req
	 * Request to execute
	 * @param listener
	 * Callback to handle success or failure
	 */
	public static void executeRequest(VKRequest req, final RequestListener listener){
		// The id lets log lines from overlapping requests be matched to their request.
		final long id = lastRequestId.getAndIncrement();
		Log.i(TAG, "request #" + id + " execute: " + req.methodName);
		Log.d(TAG, "request #" + id + " content: " + req.toString());
		req.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				Log.i(TAG, "request #" + id + " result: success");
				Log.d(TAG, "request #" + id + " response content: " + response.responseString);
				listener.onSuccess(response);
			}
			@Override
			public void onError(VKError fail) {
				Log.i(TAG, "request #" + id + " result: failure");
				Log.d(TAG, "request #" + id + " error details: " + fail.toString());
				int errorCode = fail.errorCode;
				listener.onFailure(fail);
			}
			// Retry failures are only seen here and ignored. The listener hears just the final
			// outcome, through onComplete or onError.
			@Override
			public void attemptFailed(VKRequest request, int attemptNumber,
					int totalAttempts) {
			}
		});
	}
	
	/**
	 * Nice way to write requests, response and error handling in debug console for batch requests
	 * @param batchRequest
	 * Batch request to execute
	 * @param listener
	 * Callback to handle success or failure
	 */
	public static void executeBatchRequest(VKBatchRequest batchRequest, final BatchRequestListener listener) {
		final long id = lastRequestId.getAndIncrement();
		Log.i(TAG, "batch request #" + id + " execute");

		batchRequest.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
			@Override
			public void onComplete(VKResponse[] response) {
				Log.i(TAG, "batch request #" + id + " result: success");
				// Index i matches the position of the same response in the array handed to the
				// listener.
				for (int i = 0; i < response.length; i++) {
					Log.d(TAG, String.format("batch request #%d response content[%d]: %s", id ,i, response[i].responseString));
				}
				listener.onSuccess(response);
			}

			@Override
			public void onError(VKError error) {
				Log.i(TAG, "batch request #" + id + " result: failure");
				Log.d(TAG, "batch request #" + id + " error details: " + error.toString());
				listener.onFailure(error);
			}
		});
	}
}
