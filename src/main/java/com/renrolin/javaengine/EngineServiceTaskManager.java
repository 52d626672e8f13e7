/*
 * Turns engine calls into Intents for background services. Each method takes a new id from
 * createId and builds an Intent for either CommandExecutorService or
 * MultiThreadPoolExecutorService with an action class name. It then adds that call's extras and
 * returns whatever runRequest returns for that id. HTTP requests and game events use fixed action
 * classes, while the two run methods take the action class name from the caller.
 */
package com.renrolin.javaengine;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrolin.billing.utils.Logger;
import com.renrolin.javaengine.http.actions.ActionGameEvent;
import com.renrolin.javaengine.http.actions.ActionHttpRequest;
import com.renrolin.javaengine.services.BaseServiceTaskManager;
import com.renrolin.javaengine.services.CommandExecutorService;
import com.renrolin.javaengine.services.MultiThreadPoolExecutorService;

public class EngineServiceTaskManager extends BaseServiceTaskManager {

	public EngineServiceTaskManager(Application app) {
		super(app);
	}

	public int sendHttpRequest(String uri, String method, String arrayHeaders[], byte[] data, long serverId, long userData) {
		int requestId = createId();

		Intent intent = createIntent(CommandExecutorService.class, ActionHttpRequest.class.getName(), requestId);
		Logger.e("GameCoreActivity", "onServiceCallback start http uri: " + uri);
		Logger.e("GameCoreActivity", "onServiceCallback start http method: " + method);

		intent.putExtra("param_uri", uri);
		intent.putExtra("param_method", method);
		intent.putExtra("param_server", serverId);
		intent.putExtra("param_user_data", userData);

		// headers are passed as name###value pairs joined by ###
		String arrayHeadersResult = new String();
		// Names sit at even indexes and values at the odd index after them. For {"A","1","B","2"}
		// the loop appends A###1, adds ### because 0 < 2, then appends B###2 and stops, giving
		// A###1###B###2. A null or empty array leaves an empty string.
		if (arrayHeaders != null && arrayHeaders.length > 0) {
			for (int i = 0; i < arrayHeaders.length; i+=2) {
				arrayHeadersResult += arrayHeaders[i];
				arrayHeadersResult += "###";
				arrayHeadersResult += arrayHeaders[i + 1];

				if (i < arrayHeaders.length - 2) {
					arrayHeadersResult += "###";
				}
			}
		}

		Logger.e("GameCoreActivity", "onServiceCallback sendHttpRequest arrayHeaders: " + arrayHeadersResult);

		intent.putExtra("param_headers", arrayHeadersResult);

		String postData = null;
		// A null or empty body becomes "" rather than a missing extra, and non-empty bytes are
		// decoded with the platform default charset.
		if (data != null && data.length > 0) {
			postData = new String(data);
		}

		if (TextUtils.isEmpty(postData)) {
			postData = "";
		}

		intent.putExtra("param_payload", postData);

		Logger.e("GameCoreActivity", "onServiceCallback sendHttpRequest runRequest uri: " + uri);
		return runRequest(requestId, intent);
	}

	public int postEvent(String eventName, Bundle parameters) {
		int requestId = createId();
		
		Intent intent = createIntent(CommandExecutorService.class, ActionGameEvent.class.getName(), requestId);
		intent.putExtra("_event", eventName);
		
		// A null or empty bundle is left out, so the receiving action finds no _params extra at
		// all.
		if (parameters != null && parameters.size() > 0) {
			intent.putExtra("_params", parameters);
		}
		
		Logger.e("GameCoreActivity", "onServiceCallback postEvent eventName: " + eventName);

		return runRequest(requestId, intent);
	}
	
	public int runMultiThreadRequest(String actionClassName, String paramName, Bundle parameters) {
		int requestId = createId();

		// This differs from runCommandRequest only in targeting MultiThreadPoolExecutorService.
		// The Bundle is stored under the caller-chosen key only when it has entries.
		Intent intent = createIntent(MultiThreadPoolExecutorService.class, actionClassName, requestId);
		
		if (parameters != null && parameters.size() > 0) {
			intent.putExtra(paramName, parameters);
		}

		return runRequest(requestId, intent);
	}
	
	public int runCommandRequest(String actionClassName, String paramName, Bundle parameters) {
		int requestId = createId();

		Intent intent = createIntent(CommandExecutorService.class, actionClassName, requestId);
		
		if (parameters != null && parameters.size() > 0) {
			intent.putExtra(paramName, parameters);
		}

		return runRequest(requestId, intent);
	}
}
