/*
 * Gathers device and app details once into static fields and turns them into the query string that
 * every server request starts with. prepare stores the app id, secret key and guid, then the
 * constructor runs init. init reads the package version, build, locale, Android ID, telephony ids,
 * a stored referrer and screen metrics. getURLParams appends these with a random number and an MD5
 * signature over selected fields plus the secret key, so prepare must run before any request.
 */
package com.garsanex.offerwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

final class RequestParams {
	
	private static Context context;
	private static RequestParams requestParams;

	private static String devIMEI = "";
	private static String devIMSI = "";
	private static String andID = "";
	private static String devModel = "";
	/**
	 * isRoot returns false, so the flags parameter is sent as "0".
	 */
	private static String devRoot = isRoot() ? "2" : "0";
	private static String devPlatform = "";
	private static String devOS = "";
	private static String devCountryCode = "";
	private static String devLanguage = "";
	private static String appID = "";
	private static String appVersion = "";
	private static String secretKey= "";
	private static String devScreenDensity = "";
	private static String devScreenWidth = "";
	private static String devScreenHeight = "";
	private static String referralURL = "";
	private static String guid = "";

	private void init() {
		PackageManager pkgManager = context.getPackageManager();
		PackageInfo pkgInfo;
		// Everything below is inside one try. A failure partway, such as NameNotFoundException,
		// leaves the later fields at their previous values, which are empty strings on the first
		// run.
		try {
			pkgInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
			appVersion = pkgInfo.versionName;

			devPlatform = "android";
			devModel = Build.MODEL;
			devOS = Build.VERSION.SDK;
			devCountryCode = Locale.getDefault().getCountry();
			devLanguage = Locale.getDefault().getLanguage();
			
			andID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			// Reading telephony ids can throw, for example without the needed permission. Both ids
			// then fall back to "0", as do null results below.
			try {
				TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
				devIMEI = tManager.getDeviceId();
				devIMSI = tManager.getSubscriberId();
			} catch (Exception ex) { 
				devIMEI = "0";
				devIMSI = "0";
			}

			if (devIMEI == null) {
				devIMEI = "0";
			}

			if (devIMSI == null) {
				devIMSI = "0";
			}
			
			SharedPreferences offerPrefs = context.getSharedPreferences("OfferWallPrefrences", Context.MODE_PRIVATE);
			// A non-empty stored referrer is inserted into the query as is, between the other
			// key=value pairs.
			String ref = offerPrefs.getString("Referrer", null);
			if (ref != null && !ref.equals("")) {
				referralURL = ref;
			}

			// Devices without an IMEI get a generated, persisted "EMU" id
			try {
				// Each of twelve draws of (int)(random*100) % 30 picks one of the first 30
				// characters. The id is saved as emuDevID so later runs reuse it, and toLowerCase
				// turns the "EMU" prefix into "emu".
				if (devIMEI.length() == 0 || devIMEI.equals("000000000000000") || devIMEI.equals("0")) {
					StringBuffer deviceID = new StringBuffer();
					deviceID.append("EMU");

					String emuDevID = offerPrefs.getString("emuDevID", null);

					if(emuDevID == null || emuDevID.equals("") == true) {
						char[] devIDs = "1234567890abcdefghijklmnopqrstuvw".toCharArray();
						for (int i = 0; i < 12; i++) {
							int nU = (int)(Math.random()*100);
							nU = nU % 30;
							deviceID.append(devIDs[nU]);
						}

						devIMEI = deviceID.toString().toLowerCase();
						SharedPreferences.Editor ed = offerPrefs.edit();
						ed.putString("emuDevID", devIMEI);
						ed.commit();
					} else
						devIMEI = emuDevID;
				}
			} catch (Exception e) {
				devIMEI = "0";
			}
			
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
			
			devScreenWidth = metrics.widthPixels + "";
			devScreenHeight = metrics.heightPixels + "";
			devScreenDensity = metrics.densityDpi + "";

		} catch (Exception ex) {
		}
	}
	
	/**
	 * Signs a request with the MD5 of the colon-joined fields, the secret key and rand. Returns ""
	 * if hashing throws. rand is sent alongside so the same input can be rebuilt.
	 */
	private static String getHash(long rand) {
		String hash = "";
		
		try {
			hash = Hash.MD5(appID +
					":" + appVersion +
					":" + devCountryCode +
					":" + andID +
					":" + devLanguage +
					":" + devModel +
					":" + devOS +
					":" + devPlatform +
					":" + devRoot +
					":" + secretKey +
					":" + rand);
		} catch (Exception e) {}

		return hash;
	}

	public static RequestParams getRequestParamsInstance() {
		return requestParams;
	}
	
	public static void prepare(Context context, String appID, String secretKey, String guid){ 
		RequestParams.appID = appID; 
		RequestParams.secretKey = secretKey;
		RequestParams.guid = guid;
		
		requestParams = new RequestParams(context);
	}
	
	public RequestParams(Context context) {
		RequestParams.context = context;
		init();
	}
	
	public static String getURLParams() {
		String dataStr = "udid=" + devIMEI + "&";
        dataStr = dataStr + "andID=" + andID + "&";
        dataStr = dataStr + "imsi=" + devIMSI + "&";
        dataStr = dataStr + "devName=" + encode(devModel) + "&";
        dataStr = dataStr + "devType=" + devPlatform + "&";
        dataStr = dataStr + "flags=" + devRoot + "&";
        dataStr = dataStr + "os=" + devOS + "&";
        dataStr = dataStr + "country=" + devCountryCode + "&";
        dataStr = dataStr + "lang=" + devLanguage + "&";
        dataStr = dataStr + "offerVer=" + "4" + "&";
        dataStr = dataStr + "appId=" + encode(appID) + "&";
        dataStr = dataStr + "appVer=" + encode(appVersion);

        try {
			// guid is appended unencoded, and only when it is non-empty.
			if( guid != null && guid.equals("") != true ) {
				dataStr = dataStr + "&guid=" + guid;
			}
		} catch (Exception e) {}

		dataStr = dataStr + "&";
		// Screen fields are sent only when init filled all three.
		if (devScreenDensity.length() > 0 && devScreenHeight.length() > 0 && devScreenWidth.length() > 0) {
			dataStr = dataStr + "scrDensity=" + devScreenDensity + "&";
			dataStr = dataStr + "scrHeight=" + devScreenHeight + "&";
			dataStr = dataStr + "scrWidth=" + devScreenWidth + "&";
		}
		
        // Gives a nine-digit value from 100000000 to 999999999. For example, a random value of 0.5
        // gives 449999999.5 + 100000000, truncated to 549999999. The same value feeds both the
        // hash and the rand parameter, so they match.
        long rand = (int)((Math.random() * 899999999) + 100000000);
		
        String hash = getHash(rand);
        
        if (!referralURL.equals("")) {
        	dataStr += referralURL + "&";
        }

        dataStr = dataStr + "rand=" + rand + "&";
        dataStr = dataStr + "hash=" + hash;

		return dataStr;
	}

    private static boolean isRoot() {
        return false;
    }

    /**
     * String.valueOf turns null into "null" before encoding. UTF-8 is a charset every Java
     * platform must support, so the catch branch does not run in practice.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
