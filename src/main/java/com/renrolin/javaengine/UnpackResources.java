/*
 * Prepares game data on a background thread before the engine starts. It copies bundled shader and
 * package assets into the internal data path, deletes listed resources and any other files in the
 * expansion folder, copies listed OBB files out of the assets, and extracts listed zip assets into
 * the external data path. The listener is called on the UI thread before the work starts and after
 * it ends, so it must supply a Context for the whole run. Each failure is printed and skipped
 * rather than ending the task, so completion does not mean every file was written.
 */
package com.renrolin.javaengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.renrolin.billing.utils.Logger;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Long result is always null, and progress is never published; callers only use the completion
 * callback.
 */
public class UnpackResources extends AsyncTask<Void, Integer, Long> {

	public interface UnpackingListener {
		public Context getContext();
		public void onUnpackingCompleted();
		public void onUnpackingPrepared();
	}
	
	/**
	 * Size of the shared read buffer used by both copy loops, so each read moves at most 4096
	 * bytes.
	 */
	private final static int BUFFER_SIZE = 4096;
	
	protected AssetManager m_AssetManager;
	/**
	 * Base path cached across instances and across recursive CopyAssets calls, together with the
	 * internal/external flag that produced it.
	 */
	private static String DataPath;
	private static boolean IsInternalPath;
	private UnpackingListener mUnpackingListener;
	
	/**
	 * Calls getContext at once, so the listener must be non-null and already hold a Context.
	 */
	public UnpackResources(UnpackingListener unpackingListener) {
		this.mUnpackingListener = unpackingListener;
		m_AssetManager = unpackingListener.getContext().getAssets();
	}
	
	@Override
	protected void onPreExecute() {
		mUnpackingListener.onUnpackingPrepared();
	}

	/**
	 * Deletes depth-first: children go before their directory, because File.delete fails on a
	 * non-empty directory; listFiles returns null for a plain file, which then falls through to
	 * the final delete.
	 */
	public static void deleteFolder(File f) {
	    if (f == null)
	        return;
	    File[] files = f.listFiles();
	    if (files != null) {
	        for (File c : files) {
	            if (c.isDirectory())
	                deleteFolder(c);
	            else
	                c.delete();
	        }
	    }
	    f.delete();
	}
	
	
	/**
	 * Runs two phases, each in its own try so a failure in the first still lets the second run.
	 * The first deletes each ResourcesName entry under the external data path; the second deletes
	 * each file in the expansion folder whose absolute path is not an exact string match in
	 * neededKeepFiles.
	 */
	private static final void removeUnnecessaryFiles(String expansionObbDirectory, String[] neededKeepFiles) {

		try {
			String[] files = GameApplication.getInstance().ResourcesName;
			if (files != null && files.length > 0)
			{
				final String path = GameView.getExternalDataPath();
				for (String filename : files) {
					// The names are appended with no separator, so the external data path must
					// already end in one.
					final String filepath = path + filename;
					File f = new File(filepath);
					if (f.exists())
					{
						if (f.isDirectory())
							deleteFolder(f);
						else
							f.delete();
						Logger.i("UnpackingResources", "remove " + filepath);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			final File expFolder = new File(expansionObbDirectory);
			if (!expFolder.exists())
				return;

			final String[] files = new File(expansionObbDirectory).list();
			if (files == null)
				return;

			for (String file : files) {
				// The path is built with "/" so that getAbsolutePath matches keep paths built the
				// same way, such as expPath + "/" + the expansion file name.
				final File fileObj = new File(expansionObbDirectory + "/" + file);
				boolean needToRemove = true;

				for (String keepFile : neededKeepFiles) {
					if (keepFile.equals(fileObj.getAbsolutePath())) {
						needToRemove = false;
						break;
					}
				}
				Logger.i("UnpackResources", "remove old expansion");
				if (needToRemove) {
					fileObj.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Long doInBackground(Void... params) {
		// Shaders are copied only where missing (overwrite false), while packages are rewritten on
		// every run into the root of the internal data path, because their output path is empty.
		CopyAssets("shaders", "shaders", true, false);	
		CopyAssets("packages", "", true, true);	
		 // Expansion cleanup runs only when the first XAPK entry exists; every other file in the
		 // legacy external OBB folder for this package is removed.
		 if(GameCoreActivity.xAPKS != null && GameCoreActivity.xAPKS.length > 0 && GameCoreActivity.xAPKS[0] != null)
		 {
			 if (mUnpackingListener != null) {
				try {
					final String mPackageName = mUnpackingListener.getContext().getPackageName();
					
					// <external storage>/Android/obb/<package-name>
					 String expPath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + mPackageName;
					 
				    final GameCoreActivity.XAPKFile xAPKS = GameCoreActivity.xAPKS[0];
				    // Keeps only the expansion file name built from the first entry's main flag
				    // and version.
				    removeUnnecessaryFiles(expPath, new String[] {expPath+"/"+ Helpers.getExpansionAPKFileName(mUnpackingListener.getContext(), xAPKS.mIsMain, xAPKS.mFileVersion)});
				    
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		 }
		 
		 if (GameApplication.getInstance().NeedCopyObbFromAssets != null) {
			try {
				final Context context = mUnpackingListener.getContext();
				final File obbDir = context.getObbDir();
				final String obbPackagePath = obbDir.getAbsolutePath();
				// make the directory if necessary
		        if (!obbDir.exists()) {
		            if (!obbDir.mkdirs()) {
		                // Log an error if the directory could not be created.
		            	Logger.i("UnpackResources", "unable to create obb directory: " + obbPackagePath);
		            }
		        }
		        
		        // Any failure here stops copying the remaining obb files
		        for (String filename : GameApplication.getInstance().NeedCopyObbFromAssets) {
					 File f = null; 
					 // A ".jpeg" suffix is stripped: for example, "data.obb.jpeg" loses its last 5
					 // characters and is written as "data.obb".
					 if (filename.endsWith(".jpeg"))
					 {
						   f = new File(obbPackagePath + File.separator + filename.substring(0, filename.length() - 5)); //remove .jpeg
					 }
					 else
						 f = new File(obbPackagePath + File.separator + filename);
			        // An existing file is skipped whatever its size, so only missing OBB files are
			        // copied.
			        if (!f.exists())
	        		{
	        			InputStream in = m_AssetManager.open(filename);
		                OutputStream out;
		                // If the output cannot be opened, the input is closed before rethrowing,
		                // and the outer catch then ends the loop.
		                try {
		                	out = new FileOutputStream(f.getAbsolutePath());
		                } catch (IOException e) {
		                	in.close();
		                	throw e;
		                }
		                
		                try {
		                    copyFile(in, out);
		                }
		                catch (Exception e)
		                {
		            		e.printStackTrace();
		            		// The partial file is removed so that the exists check lets the next
		            		// run copy it again.
		            		f.delete();
		            	}
		                finally {
		                	if (in != null) {
		                		try {
		                			in.close();
		                		} catch (IOException e) {
		                			e.printStackTrace();
		                		}
		                	}
		                	try {
		                		out.close();
		                	} catch (IOException e) {
		                		e.printStackTrace();
		                	}
		                }
	        		}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
		
		// The target directory is made before extraction so that top-level entries have a parent.
		final String packagePath = GameView.getExternalDataPath();
		File f = new File(packagePath);
		if (!f.exists())
			f.mkdirs();
		if (GameApplication.getInstance().IsLoadFromAssets)
		{
			// An exception inside one archive stops the rest of its entries, but the catch sits
			// inside this loop, so the next archive is still processed.
			for(String filename: GameApplication.getInstance().NeedCopyResources)
			{
				InputStream in = null;
				ZipInputStream zipIs = null;
				OutputStream out = null;
		        try {
		            in = m_AssetManager.open(filename);
		            
		            zipIs = new ZipInputStream(in);
		            
		            ZipEntry z;
		            while ((z = zipIs.getNextEntry()) != null) {
		                // Skip directories and files that already exist with the same size
		                if(!z.isDirectory())
		    			{
		    				if (z.getName() == null)
		                		continue;
		    				f = new File(packagePath, z.getName());
		    				boolean needToUnpack = true;
		    				// If getSize reports -1 because the stream does not know the size yet,
		    				// the lengths never match and the entry is written again.
		    				if (f.exists() && f.length() == z.getSize())
		    					needToUnpack = false;
		    				
		    				if (!needToUnpack)
		    					continue;
		            	}
		    			else
		    				continue;

		                BufferedOutputStream bos = null;
		                try {
		                	// Entry names may contain subfolders, so parent directories are made
		                	// before each write.
		                	f.getParentFile().mkdirs();
		                	out = new FileOutputStream(f);
			                bos = new BufferedOutputStream(out);
			                byte[] buffer = new byte[BUFFER_SIZE];
			                int bytesRead = 0;
			                // ZipInputStream.read returns -1 at the end of the current entry, not
			                // of the archive, so this loop copies exactly one entry.
			                while ((bytesRead = zipIs.read(buffer)) != -1) {
			                	bos.write(buffer, 0, bytesRead);
			                }
		                }
		                catch (IOException e) {
		                	e.printStackTrace();
						}
		                finally {
		                	if (bos != null) {
		                		bos.flush();
			                    bos.close();
		                	}
							
		                	if (out != null) {
		                		try {
		                			out.close();
		                		} catch (IOException e) {
		                			Logger.e("UnpackResources", "Exception while closing output stream",
		                					e);
		                		}
		                	}
		                	// Cleared so that each entry opens its own stream.
		                	out = null;
		                }
		            }
		        } catch (Exception e) {
		        	e.printStackTrace();
		        } finally {
		            if (zipIs != null){
		            	try {
							zipIs.close();
						} catch (IOException e) {
							Logger.e("UnpackResources", "Exception while closing input stream",
									e);
						}
		            }
		            if (in != null) {
		            	try{
			            	in.close();
			            } catch (IOException e) {
			            Logger.e("UnpackResources", "Exception while closing input stream",
			                e);
			            }
		            }
		         }
			}
		}
		return null;
	}
	

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground returns, which is the listener's signal that
		// the files are in place.
		mUnpackingListener.onUnpackingCompleted();
	}
	
	/**
	 * Copies one asset folder level into DataPath + outputPath. AssetManager.list gives an empty
	 * array for a plain file or an empty folder, so such a path returns at once.
	 */
	protected void CopyAssets(final String inputPath, final String outputPath, final boolean internalPath, final boolean overwriteExisting) { 
    	
		Logger.e("UnpackResources", "CopyAssets: " + inputPath);
	    // The cached base path is recomputed only when it is unset or when the internal/external
	    // choice differs from the previous call.
	    if (DataPath == null || IsInternalPath != internalPath) {
	    	DataPath = internalPath ? GameView.getInternalDataPath() : GameView.getExternalDataPath();
	    	IsInternalPath = internalPath;

		}
	    
	    String[] files = null;
	    try {
	        files = m_AssetManager.list(inputPath);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    if (files == null || files.length == 0) {
	    	Logger.e("UnpackResources", "CopyAssets length: 0");
	        return;
	    }
	    
	    
    	File dir = new File(DataPath + outputPath + "/");
    	if (!dir.exists()) {
    		dir.mkdirs();
    	}
    	
		for (String filename : files) { 
			
			OutputStream output = null; 
			InputStream input = null; 
			Logger.e("UnpackResources", "CopyAssets filename: " + filename);		
			
			boolean needToUnpack = true;
			try { 
				String filePath = dir.getAbsolutePath() + "/" + filename;
				File f = new File(filePath);
				// The recursion depends on whether the destination path is already a directory,
				// and it mirrors inputPath/filename under DataPath; afterwards control still
				// reaches the copy checks below.
				if(f.isDirectory())
				{
					CopyAssets(inputPath + "/" + filename, inputPath + "/" + filename, internalPath, overwriteExisting);
				}
				// With overwrite false, an existing destination is kept; with true, it is replaced
				// on every call.
				if (!overwriteExisting && f.exists())
					needToUnpack = false;  
				if (!needToUnpack)
					continue;
				input = m_AssetManager.open(inputPath+"/"+filename);
				
				output = new FileOutputStream(filePath); 
				
				copyFile(input, output);
				
				output.flush();
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (output != null) {
					try {
						output.close(); 
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}			
		}		
	}
	
	/**
	 * Copies until end of stream without flushing or closing, so callers own both streams.
	 */
	private static void copyFile(final InputStream in, final OutputStream out) throws IOException {
       byte[] buffer = new byte[BUFFER_SIZE];
       int read;
       while ((read = in.read(buffer)) != -1) 
       { 
    	   out.write(buffer, 0, read);
       }
    } 

}
