package com.renrolin.javaengine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.renrolin.javaengine.util.ConnectionDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers shared by the engine and the social modules: screenshots, files, the network check and
 * query strings.
 */
public class Utils
{
	public static File getPicturesDirectory()
	{
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * Builds a bitmap from pixels read back from GL: RGBA bytes, bottom row first, so the rows are
	 * flipped. Returns null when the sizes are not positive or the data is too short.
	 */
	public static Bitmap screenshotUIImage(int width, int height, byte[] rgba)
	{
		if (width <= 0 || height <= 0 || rgba == null || rgba.length < width * height * 4)
			return null;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			int src = (height - 1 - y) * width * 4;
			for (int x = 0; x < width; x++, src += 4)
			{
				pixels[y * width + x] = ((rgba[src + 3] & 0xFF) << 24) | ((rgba[src] & 0xFF) << 16)
						| ((rgba[src + 1] & 0xFF) << 8) | (rgba[src + 2] & 0xFF);
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	public static boolean isNetworkAvailable()
	{
		return ConnectionDetector.isConnectingToInternet();
	}

	/**
	 * The bundle's entries as "key=value" pairs joined by '&', both URL-encoded as UTF-8.
	 */
	public static String encodeUrl(Bundle parameters)
	{
		if (parameters == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (String key : parameters.keySet())
		{
			Object value = parameters.get(key);
			if (value == null)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			try
			{
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static byte[] readFileToByteArray(File file) throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
