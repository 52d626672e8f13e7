/*
 * Builds and sends signed HTTP requests and parses their signed JSON replies. The public send
 * methods gather device and screen details, add an MD5 hash over the salt, device ids, action and
 * a random nine-digit seed, and hand a RequestData to processRequest. That method runs
 * handleRequest on the caller's thread, on one shared worker thread fed by a queue, or in an
 * AsyncTask. Results come back through a RequestListener as onSuccess with the seed, or as
 * onFailure. The caller then passes that seed and the reply text to parseJSONResponse, which
 * checks the hash and the seed before returning a map.
 */
package com.elravo.thetribezcastlez.moregames;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RequestManager {
	
	/**
	 * Result codes declared here; no code shown in this class reads them.
	 */
	public final static int	RM_OK = 0,
			RM_BAD_RESPONSE = -1;
	
	public static final int THREAD_OPTION_SAME = 0;
	public static final int THREAD_OPTION_SEPARATE = 1;
	public static final int THREAD_OPTION_ASYNC_TASK = 2;
	
	
	/**
	 * Set by each constructor call, so the most recently built manager is the one returned; it is
	 * null until one is built.
	 */
	private static RequestManager instance;
	
	public static RequestManager instance() {
		return instance;
	}
	
	private Context ctx = null;
	
	private String _salt;
	private static final String DEFAULT_REQUEST_SALT = "YOUR_REQUEST_SALT";
	int _connId;
	/**
	 * Starts true, so checkHash accepts any hash until setIgnoreHash(false) is called.
	 */
	private boolean mIgnoreHashCheck = true;
	
	private Thread workingThread = null;
	/**
	 * Filled by processRequest and drained by the worker thread; both sides lock on this manager.
	 */
	private ConcurrentLinkedQueue<RequestData> queue = new ConcurrentLinkedQueue<RequestData>();
	
	
	public RequestManager(Context context) {
		ctx = context;
		
		_salt = DEFAULT_REQUEST_SALT;
		_connId = 0;
		instance = this;
	}
	
	public void setSalt(String salt) {
		_salt = salt;
	}
	
	public void setIgnoreHash(boolean ignore) {
		mIgnoreHashCheck = ignore;
	}
	
	/**
	 * The hash input is the salt, udid, imei, action and seed joined with no separators; imsi is
	 * sent but not hashed, so a server must rebuild exactly this order to match.
	 */
	private String makeRequestString(String requestString, int randSeed) {
		
		//collecting system data
		String udid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		String imei = "0", imsi = "0";
		// If the telephony lookup throws, imei and imsi keep "0"; a null imsi becomes an empty
		// string below.
		try {
			 
			TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			imei = mTelephonyMgr.getDeviceId();
			imsi = mTelephonyMgr.getSubscriberId();
		}
		catch (Exception e) {}
		
		if (imsi == null) imsi = "";
		String randomParamStr = ""+randSeed;
		
		//create hash
		StringBuilder s = new StringBuilder(200);
		s.append(_salt);
		s.append(udid);
		s.append(imei);
		s.append(requestString);
		s.append(randomParamStr);
		
		String hash = md5(s.toString());
		
		StringBuilder str = new StringBuilder(200);
		str.append(String.format("udid=%s&", udid));
		str.append(String.format("imei=%s&", imei));
		str.append(String.format("imsi=%s&", imsi));
		str.append(String.format("rand=%s&", randomParamStr));
		str.append(String.format("hash=%s&", hash));
		str.append(String.format("action=%s", requestString));
		
		return str.toString();
	}
	
	/**
	 * A GET puts the parameters after "?" in the URL and leaves data null, while a POST keeps them
	 * in data, which handleRequest uses to choose whether to write a body. A malformed URL returns
	 * null.
	 */
	private RequestData makeRequest(String urlString, String requestString, boolean methodGet, boolean addSystemInfo, int randSeed) {
		RequestData request = new RequestData();
		
		String str = null;
		
		if (addSystemInfo) {
			str = makeRequestString(requestString, randSeed);
		} else {
			str = requestString;
		}
		if (methodGet) {
			urlString += "?" + str;
		}
		
		Log.v("request:", str);
		
		try {
			request.url = new URL(urlString);
			if (!methodGet) {
				request.data = str;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			request = null;
		}
		
		return request;
	}
	
	private boolean handleRequest(RequestData reqData) {
		boolean result = true;
		URLConnection conn = null;
		OutputStreamWriter wr = null;
		BufferedInputStream bis = null;
		try {
			// The timeout is applied only to connecting, and "Connection: close" stops the socket
			// from being reused.
			conn = reqData.url.openConnection();
			
			conn.setConnectTimeout(reqData.timeout);
			conn.setRequestProperty("Connection", "close");
			
			// Sending a body switches the connection to output mode, which HttpURLConnection
			// treats as a POST.
			if (reqData.data != null) {
				conn.setDoOutput(true);
				
				wr = new OutputStreamWriter(conn.getOutputStream());
	            wr.write(reqData.data);
	            wr.flush();
	            wr.close();
			}
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	bis = new BufferedInputStream(conn.getInputStream());
        	
            byte[] buffer = new byte[4096];
            // After each chunk the listener sees the whole buffer so far. Cancellation is checked
            // only after the next read, and the InterruptedException is caught below, so a
            // cancelled request reports false like any other failure.
            int len = bis.read(buffer);
            while(len > -1) {
            	bos.write(buffer, 0, len);
            	if (reqData.listener != null) {
            		reqData.listener.onDataReceived(bos);
            	}
            	len = bis.read(buffer);
            	if (reqData.listener != null && reqData.listener.getCancelFlag()) {
            		throw new InterruptedException("cancelled by user");
            	}
            }
            bos.flush();
            
            reqData.responseData = bos.toByteArray();
		}
		catch(Exception e) {
			result = false;
			Log.v("RequestManager", "Request failed: " + e.getLocalizedMessage());
		}
		finally {
			try { if (wr != null) wr.close(); } catch (Exception e) {}
			try { if (bis != null) bis.close(); } catch (Exception e) {}
			if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
		}

		return result;
	}

	/**
	 * Callbacks run on whichever thread did the work: the caller's thread for SAME, the worker
	 * thread for SEPARATE, and the main thread for ASYNC_TASK through onPostExecute. Any other
	 * option only logs, and no callback fires.
	 */
	private void processRequest(final RequestData requestData, int threadOption)
	{
		if (threadOption == THREAD_OPTION_SAME)
		{
			boolean success = handleRequest(requestData);
		
			if (requestData.listener != null) {
				if (success) {
					requestData.listener.onSuccess(requestData.randSeed, requestData.responseData);
				} else {
					requestData.listener.onFailure();
				}
			}
			return;
		}
		else if (threadOption == THREAD_OPTION_SEPARATE)
		{
			// Adding and starting happen under the same lock that the worker takes when it finds
			// the queue empty and clears workingThread. A request added just as the worker exits
			// is therefore either polled by it or starts a new thread.
			synchronized (this) {
			queue.add(requestData);
			
			if (workingThread == null) {
				workingThread = new Thread(new Runnable() {
					public void run() {
						while(true)
						{
							RequestData reqData;
							synchronized (RequestManager.this) {
								reqData = queue.poll();
								if (reqData == null) {
									workingThread = null;//Stop this thread when queue is empty
									return;
								}
							}
							
							boolean success = handleRequest(reqData);
							if (reqData.listener != null) {
								if (success) {
									reqData.listener.onSuccess(reqData.randSeed, reqData.responseData);
								} else {
									reqData.listener.onFailure();
								}
							}
						}
					}
				});
				
				workingThread.start();
			}
			}
			
			return;
		}
		else if (threadOption == THREAD_OPTION_ASYNC_TASK)
		{
			new AsyncTask<RequestData, Void, Void>() {
				private RequestData mData;
				private boolean mSuccess;
				@Override
				protected Void doInBackground(RequestData... params) {
					mData = params[0];
					
					mSuccess = handleRequest(mData);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					if (mData.listener != null) {
						// Unlike the other two options, this one also requires responseData to be
						// non-null before calling onSuccess.
						if (mSuccess && mData.responseData != null) {
							mData.listener.onSuccess(mData.randSeed, mData.responseData);
						} else {
							mData.listener.onFailure();
						}
					}
				}
				
			}.execute(requestData);
			
			return;
		}
		else {
			Log.e("RequestManager: ", "unknown threadOption!");
		}
	}
	
	private String systemInfoRequstParams()
	{
		String model = android.os.Build.MODEL;
		try {
			model = URLEncoder.encode(model, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {}
		
		Display d = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		String resolution = String.format("%dx%d", width, height);
		
		String systemVersion = "" + Build.VERSION.SDK_INT;
		try {
			systemVersion = URLEncoder.encode(systemVersion, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		// The time is in whole seconds: 12345678 ms gives 12345.678, which the long cast cuts to
		// 12345.
		String time = String.format("%d", (long)(0.001 * System.currentTimeMillis()));
		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		
		String str = String.format("model=%s&res=%s&sysver=%s&time=%s&lang=%s&country=%s", model, resolution, systemVersion, time, lang, country);
		
		return str;
	}
	
	private void sendRequest(String urlString, String requestString, int timeout, boolean methodGet, boolean addSystemInfo, int threadOption, RequestListener listener) {
		
		// nextInt gives 0 to 899999998, so the seed spans 100000000 to 999999998 and always has
		// nine digits.
		int randSeed = new Random().nextInt(899999999) + 100000000;
		
		String sysinfo = systemInfoRequstParams();
		// The system info is joined to the action here, so it becomes part of the action value and
		// of the hash input.
		RequestData data = makeRequest(urlString, requestString+"&"+sysinfo, methodGet, addSystemInfo, randSeed);
		data.timeout = timeout;
		data.listener = listener;
		// The seed is stored only when it went into the request; otherwise it stays 0. Both public
		// send methods pass true.
		if (addSystemInfo) {
			data.randSeed = randSeed;
		}
		
		processRequest(data, threadOption);
	}
	
	public void sendPostRequest(String urlString, String requestString, int timeout, int threadOption, RequestListener listener) {
		sendRequest(urlString, requestString, timeout, false, true, threadOption, listener);
	}
	
	public void sendGetRequest(String urlString, String requestString, int timeout, int threadOption, RequestListener listener) {
		sendRequest(urlString, requestString, timeout, true, true, threadOption, listener);
	}
	
	/**
	 * No listener and no system info are attached, so the result is never reported and the seed is
	 * 0.
	 */
	public void sendSimpleGetStat(String urlString, String requestString, int timeout, boolean separateThread) {//special method for stats
		RequestData data = makeRequest(urlString, requestString, true, false, 0);
		data.timeout = timeout;
		processRequest(data, separateThread ? THREAD_OPTION_SEPARATE : THREAD_OPTION_SAME);
	}
	
	/**
	 * Each of the 16 digest bytes is masked to 0 to 255 and printed as two lowercase hex digits,
	 * giving 32 characters: byte -1 becomes "ff" and byte 10 becomes "0a". It returns an empty
	 * string if MD5 is unavailable.
	 */
	public String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++)
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			return hexString.toString();
				
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * The reply hash is checked against md5 of the JSON text followed by the salt, which is the
	 * reverse of the order used for requests.
	 */
	private boolean checkHash(String hash, String data)
	{
		String realHash = md5(data + _salt);
		return mIgnoreHashCheck || hash.equals(realHash);
	}
	
	/**
	 * Expects "hash=<hex>&json=<text>". For "hash=ab&json={..}", the "&" is at index 7, so
	 * hashPart is "hash=ab". The first "=" in the whole string is at index 4, so kind is the first
	 * four characters of the tail, "json", and the JSON starts after index 4 of the tail. Any
	 * format or hash mismatch returns null.
	 */
	public HashMap<String, Object> parseJSONResponse(int req_rand, String str)
	{

		int location = str.indexOf("&");
		if (location == -1 || location == 0) {
			return null;
		}
		
		String hashPart = str.substring(0, location);
		String[] hashParts = hashPart.split("=");
		
		if (hashParts.length != 2 || !hashParts[0].equals("hash")) {
			return null;
		}
		
		String jSONPart = str.substring(location + 1);
		
		location = str.indexOf("=");
		if (location == -1 || location < 4) {
			return null;
		}
		
		String kind = jSONPart.substring(0, location);
		if (!kind.equals("json")) {
			return null;
		}
		
        String jsonStr = jSONPart.substring(location + 1);

		if (!checkHash(hashParts[1], jsonStr)) {
			return null;
		}
		
        GsonBuilder gsonBuilder = new GsonBuilder();
    	gsonBuilder.registerTypeAdapter(Object.class, new NaturalDeserializer());
    	Gson gson = gsonBuilder.create();
		
    	HashMap<String, Object> outMap;
    	try
    	{
    		Type respDataType = new TypeToken<HashMap<String, Object>>(){}.getType();
    		outMap = gson.fromJson(jsonStr, respDataType);
    	} 
    	catch(Exception e)
    	{
    		return null;
    	}
		
    	try{
    		// gson reads every JSON number as a Double
    		Integer error = outMap.get("error") == null ? null : ((Number) outMap.get("error")).intValue();
    		if (error != null && error != 0)
    		{
    			HashMap<String, Object> errMap = new HashMap<String, Object>();
    			errMap.put("error", error);
    			if (outMap.containsKey("msg"))
    			{
    				String mess = (String) outMap.get("msg");
    				if (mess != null && mess.length() > 0) errMap.put("msg", mess);
    			}

    			return errMap;
    		}
    	}
    	catch(Exception e) {}
    	
    	
    	String rand_str = null;
    	try
    	{
    		// rand must be a JSON string; a numeric rand fails the cast and returns null. The
    		// Integer is unboxed for the comparison, so values are compared, not references.
    		rand_str = (String) outMap.get("rand");
    		if (rand_str == null) return null;
    	
    		Integer rand = Integer.parseInt(rand_str);
    		if (rand != req_rand) return null;
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		return null;
    	}
    	
    	
    	return outMap;
	}
	
	
	
	/**
	 * Carries one request from makeRequest through handleRequest to the listener; responseData
	 * stays null unless the full body was read.
	 */
	private class RequestData
	{
		URL url;
		
		int timeout;
		String data;
		RequestListener listener;
		byte[] responseData;
		
		int randSeed;
		
		RequestData()
		{
			randSeed = 0;
		}
	}
	
	
	/**
	 * For SEPARATE requests the callbacks run on the worker thread and block its queue until they
	 * return.
	 */
	public static interface RequestListener {
		public void onSuccess(int randSeed, byte[] data);
		public void onFailure();
		
		//you can return true to abort the request 
		public boolean getCancelFlag();
		
		public void onDataReceived(ByteArrayOutputStream bos);
	}
	
	public static class RequestAdapter implements RequestListener {
		
		/**
		 * Volatile because the UI thread may set it while handleRequest reads it on a worker
		 * thread.
		 */
		protected volatile boolean mCancelFlag = false;

		@Override
		public void onSuccess(int randSeed, byte[] data) {}
		@Override
		public void onFailure() {}
		@Override
		public boolean getCancelFlag() {return mCancelFlag;}
		@Override
		public void onDataReceived(ByteArrayOutputStream bos) {}
	}
}
