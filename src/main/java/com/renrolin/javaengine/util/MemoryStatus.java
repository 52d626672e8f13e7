package com.renrolin.javaengine.util;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Free space on the shared external storage, and sizes as text for the "space required" notice.
 */
public class MemoryStatus
{
	public static boolean externalMemoryAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Bytes free for the app on external storage, 0 when none is mounted or it cannot be read.
	 */
	public static long getAvailableExternalMemorySize()
	{
		if (!externalMemoryAvailable())
			return 0;
		try
		{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * For example 1536 gives "1.5 KB" and 52428800 gives "50.0 MB".
	 */
	public static String formatSize(long size)
	{
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1)
		{
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
