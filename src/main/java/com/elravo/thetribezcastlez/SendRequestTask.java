/*
 * Runs one HTTP GET on a background thread and reports whether the server answered with status
 * 200. doInBackground gets a client from HttpClientProvider, executes the request and turns any
 * exception into a false result. onPostExecute then runs on the UI thread, packs the task key and
 * the boolean into a Bundle and hands it to the Handler, if one was given. With the one-argument
 * constructor no Handler is set, so the result is computed and then dropped.
 */
package com.elravo.thetribezcastlez;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renrolin.javaengine.HttpClientProvider;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SendRequestTask extends AsyncTask<Void, Boolean, Boolean> {
	public static final String TASK_TYPE = "send_request_task";
	public static final String RESULT = "result";
	
	private Handler mHandler;
	private String mURL;
	private String mTaskKey;
	
	public SendRequestTask(Handler handler, String url, String taskKey) {
		super();
		this.mURL = url;
		this.mHandler = handler;
		this.mTaskKey = taskKey;
	}
	
	public SendRequestTask(String url) {
		super();
		this.mURL = url;
		this.mHandler = null;
		this.mTaskKey = null;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		DefaultHttpClient httpclient = HttpClientProvider.newInstance();
		boolean status = false;
	    // Prepare a request object
	    HttpGet httpget;
		try {
			httpget = new HttpGet(mURL);
			// Execute the request
		    HttpResponse response;
		    response = httpclient.execute(httpget);
		    // Examine the response status
		    StatusLine statusLine = response.getStatusLine();
		    // Only an exact 200 counts as success; any other code, such as 204 or 404, leaves
		    // status false.
		    if(statusLine.getStatusCode()==HttpStatus.SC_OK) { 
		    	status = true;
		    }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
		
		// Reached on the success path and on every exception path, since every exception is caught
		// above.
		HttpClientProvider.safeClose(httpclient);
				
	    return status;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if( mHandler != null ) {
			Bundle bundle = new Bundle();
			bundle.putString(TASK_TYPE, mTaskKey);
			bundle.putBoolean(RESULT,result);
			Message msg = new Message();
			msg.setData(bundle);
			mHandler.handleMessage(msg);
		}
	}

}
