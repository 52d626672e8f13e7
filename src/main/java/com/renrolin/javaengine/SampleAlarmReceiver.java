package com.renrolin.javaengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * The alarm receiver ExpansionsDownloaderService names: when the downloader's alarm fires, the
 * download service is started again if files are still missing.
 */
public class SampleAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionsDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
