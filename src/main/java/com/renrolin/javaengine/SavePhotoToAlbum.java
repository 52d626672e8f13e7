/*
 * Turns a raw screenshot buffer into a JPEG in the pictures directory and asks the media scanner
 * to index it. doInBackground converts the bytes with the stored width and height through
 * Utils.screenshotUIImage. It writes the result at JPEG quality 100 under a timestamped name and
 * returns the path. It returns null if the buffer is null or the directory cannot be created.
 * onPostExecute broadcasts a scan request for any non-null path.
 */
package com.renrolin.javaengine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SavePhotoToAlbum extends AsyncTask<byte[], Void, String>
{
	private int width, height;

	public SavePhotoToAlbum(int w, int h)
	{
		try
		{
			width = w;
			height = h;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected String doInBackground(byte[]... params)
	{
		Bitmap screenshot = null;
		String file_path = null;

		try
		{
			// Returning null also makes onPostExecute skip the scan broadcast.
			if (params[0] == null) return null;
			
			FileOutputStream fos = null;
			File picturesDirectory = Utils.getPicturesDirectory();
			if (!picturesDirectory.exists() && !picturesDirectory.mkdirs())
			{
				return null;
			}
			//we are creating a photo name from current time
			Format formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			// Names have one-second resolution, so two saves in the same second map to the same
			// file name.
			String date = formatter.format(new Date());
			String filename = "TheTribez_" + date + ".jpg";

			file_path = picturesDirectory.getPath() + File.separator + filename;

			File imageFile = new File(file_path);

			screenshot = Utils.screenshotUIImage((int) width, (int) height, params[0]);

			// Drops the array reference held in params and requests a collection, so the raw
			// buffer can be reclaimed before compression.
			params[0] = null;
			System.gc();

			try
			{
				fos = new FileOutputStream(imageFile);
				screenshot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (screenshot != null)
				{
					screenshot.recycle();
					// Nulled after recycling so the outer finally does not recycle the same bitmap
					// twice.
					screenshot = null;
				}
				if (fos != null)
				{
					fos.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (screenshot != null)
			{
				screenshot.recycle();
			}
		}
		return file_path;
	}

	protected void onPostExecute(final String file_path)
	{
		super.onPostExecute(file_path);

		if (file_path == null) return;
		
		GameApplication.getInstance().getApp().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// A file Uri in an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast makes the saved image
				// visible to gallery apps.
				Uri uri = Uri.fromFile(new File(file_path));
				Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanFileIntent.setData(uri);
				GameApplication.getInstance().getApp().sendBroadcast(scanFileIntent);
			}
		});
	}
}
