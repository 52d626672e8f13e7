package com.renrolin.javaengine.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrolin.javaengine.GameApplication;

/**
 * Asks the system's ConnectivityManager for the active network. The forms without a context use the
 * activity set in GameApplication, so they answer false until one is set.
 */
public class ConnectionDetector
{
	public static final int STATUS_NONE = 0;
	public static final int STATUS_WIFI = 1;
	public static final int STATUS_OTHER = 2;

	private static NetworkInfo getActiveNetwork(Context context)
	{
		if (context == null)
			return null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	/**
	 * 1 when Wi-Fi is connected, 2 when another network (mobile, ethernet) is, 0 when none is.
	 */
	public static int isConnectingToInternetStatus(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected())
			return STATUS_NONE;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? STATUS_WIFI : STATUS_OTHER;
	}

	public static boolean checkConnectingToInternet(Context context)
	{
		return isConnectingToInternetStatus(context) != STATUS_NONE;
	}

	public static boolean isConnectingToInternet()
	{
		return checkConnectingToInternet(GameApplication.getInstance().getApp());
	}

	public static boolean isWiFiConnectingToInternet()
	{
		return isConnectingToInternetStatus(GameApplication.getInstance().getApp()) == STATUS_WIFI;
	}

	/**
	 * The subtype of the active network, such as "LTE", or "" when there is none.
	 */
	public static String getNetworkSubtype(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || info.getSubtypeName() == null)
			return "";
		return info.getSubtypeName();
	}
}
