package com.renrolin.javaengine;

import android.os.AsyncTask;
import android.os.Bundle;

import com.renrolin.billing.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads m_Url into m_DestPath on a background thread and reports each stage to
 * GameEventHandler as one of the events below. The result is true only when the stream reached its
 * end and the byte count equals the Content-Length.
 */
class DownloadFile extends AsyncTask<Void, Integer, Boolean> {
	private String m_Url;
	private String m_DestPath;
	private volatile int mTotal;
	private volatile int mLastTotal;
	
    public static final String Event_StartDownloadFile 			= "StartDownloadFile";
	public static final String Event_SizeDefinedDownloadFile 	= "SizeDefinedDownloadFile";
	public static final String Event_ReceivedBytesDownloadFile 	= "ReceivedBytesDownloadFile";
	public static final String Event_FailedDownloadFile 		= "FailedDownloadFile";
	public static final String Event_CancelledDownloadFile	 	= "CancelledDownloadFile";
	public static final String Event_FinishedDownloadFile 		= "FinishedDownloadFile";

	public DownloadFile(String url, String destPath) {
		m_Url = url;
		m_DestPath = destPath;
		mTotal = 0;
		mLastTotal = 0;
		
		Logger.e("DownloadFile", String.format("Assets download from '%s' to '%s'", m_Url, m_DestPath));
	}
	
	private InputStream input = null;
	private OutputStream output = null;
	private volatile boolean interrupted = false;
	private volatile boolean finished = false;

	// task; the type is Void because there are
	// no parameters to the task
	// progress; the type is Integer, and this is the number of bytes read
	// in the last chunk
	// result; the type is Boolean, and this is set to true if the entire file
	// downloads successfully
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		HttpURLConnection connection = null;
		boolean result = false;
		try {
			URL url = new URL(m_Url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setReadTimeout(30000);
			connection.setConnectTimeout(60000);

			// This is -1 when the server sends no length. It is posted unchanged, and such a
			// download can never count as successful because of the size check after the loop.
			int fileLength = connection.getContentLength();

			Bundle params_values = new Bundle();
			params_values.putInt("_fileLength", fileLength);
			GameEventHandler.getInstance().postEvent(Event_SizeDefinedDownloadFile, params_values);
			
			// A leftover file from an earlier run is removed first. A failed delete is retried
			// once and then ignored.
			try {
				File fileToDelete = new File(m_DestPath);
				
				if (fileToDelete.exists()) {
					if (!fileToDelete.delete()) {
						// failed to delete - try again
						fileToDelete.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// download the file
			input = new BufferedInputStream(connection.getInputStream());
			output = new FileOutputStream(m_DestPath);

			byte data[] = new byte[8192];
			int count = 0;
			mTotal = 0;
			mLastTotal = 0;
			boolean cancelled;
			// Cancellation is checked before every read, so it takes effect only between 8192-byte
			// chunks. cancelled records which condition ended the loop.
			while (!(cancelled = isCancelled()) && (count = input.read(data)) != -1) {
				// Only this thread writes mTotal. onProgressUpdate reads it on the UI thread,
				// which is why it is volatile.
				mTotal += count;

				// write data to file
				output.write(data, 0, count);

				// report progress
				publishProgress(count);
			}

			// A cancelled download leaves no partial file. Setting count to 0 makes the success
			// check below fail.
			if (cancelled) {
				try {
					File fileToDelete = new File(m_DestPath);
					
					if (fileToDelete.exists()) {
						if (!fileToDelete.delete()) {
							// failed to delete - try again
							fileToDelete.delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				count = 0;
			}
			
			// if the count is still -1, the file downloaded successfully
			if (count < 0 && mTotal == fileLength) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			// The fields are cleared after closing so that a later interrupt() does not close them
			// again.
			if (input != null) {
				try {
					input.close();
					input = null;
				} catch (IOException ignored) {
					Logger.e("DownloadFile", "Exception while closing input stream", ignored);
				}
			}
			if (output != null) {
				try {
					output.close();
					output = null;
				} catch (IOException ignored) {
					Logger.e("DownloadFile", "Exception while closing output stream", ignored);
				}
			}
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// interrupt() closes the streams, so an interrupted loop mostly ends in an exception rather
		// than at the cancelled check above: its partial file is deleted here as well.
		if (interrupted && !result)
			new File(m_DestPath).delete();

		// This lets interrupt() tell a task that already completed apart from one that refused to
		// cancel.
		finished = true;
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		Logger.e("DownloadFile", String.format("Assets start downloading"));

		// the download is just beginning
		GameEventHandler.getInstance().postEvent(DownloadFile.Event_StartDownloadFile);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		if (GameApplication.getInstance().getGameState() == GameApplication.GLGameState.Running) {
			// delta counts the bytes since the last posted event, not the chunk in values. Bytes
			// read while the game is not Running carry over into the next delta because mLastTotal
			// is not advanced. With 8192-byte chunks the threshold is passed on about the 65th
			// chunk.
			int delta = mTotal - mLastTotal;
					
			if (delta > 512 * 1024) { // 512 KB
				mLastTotal = mTotal;
				
				Bundle params = new Bundle();
				params.putInt("_receivedBytes", delta);
				GameEventHandler.getInstance().postEvent(DownloadFile.Event_ReceivedBytesDownloadFile, params);
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// An interrupt that did not manage to cancel the task still reports failure, whatever the
		// result was.
		if (interrupted) {
			Logger.e("DownloadFile", "download interrupted (hard)");
			
			// download was interrupted
			// send message - failed
			GameEventHandler.getInstance().postEvent(DownloadFile.Event_FailedDownloadFile);
		} else {
			Logger.e("DownloadFile", String.format("Assets finish downloading"));
			
			if (!result) {
				// there was an error
				// send message - failed
				GameEventHandler.getInstance().postEvent(DownloadFile.Event_FailedDownloadFile);
			} else {
				// the download has completed
				// send message - success
				GameEventHandler.getInstance().postEvent(DownloadFile.Event_FinishedDownloadFile);
			}
		}
	}

	@Override
    protected void onCancelled() {
		// This runs instead of onPostExecute once cancel() succeeds. Only interrupt() turns a
		// cancel into a failure event.
		if (interrupted) {
			Logger.e("DownloadFile", "download interrupted (soft)");
			// send message - failed
			GameEventHandler.getInstance().postEvent(DownloadFile.Event_FailedDownloadFile);
		} else {
			Logger.e("DownloadFile", "download cancelled");
			// send message - cancelled
			GameEventHandler.getInstance().postEvent(DownloadFile.Event_CancelledDownloadFile);
		}
    }

	/**
	 * The streams are closed first so that a blocked read or write in doInBackground throws and
	 * ends the loop. Then the task is cancelled, first without and then with thread interruption.
	 * interrupted is set beforehand so that either callback reports failure.
	 */
	public void interrupt() {
		Logger.e("DownloadFile", "interrupt");
		
		interrupted = true;
		
		try {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
			Logger.e("DownloadFile", "exception occured in close: " + e.getMessage());
		}
		
		if (!cancel(false) && !finished) {
			Logger.e("DownloadFile", "soft interrupt failed");
			
			if (!cancel(true) && !finished) {
				// not good - we cannot interrupt this
				Logger.e("DownloadFile", "unable to interrupt async task!");
			}
		}
	}
}
