/*
 * Builds the more-games list. It gathers the installed non-system packages, posts a query carrying
 * this app's package name and version code, and turns the returned game entries into AppInfo rows
 * with an install, update or play status. ListViewAdapter draws those rows and asks IconDownloader
 * for any icon missing from the soft-reference cache; each finished download stores a bitmap and
 * refreshes the list. mPackageList, mInstalledPackages and imageSoftCache are shared by the
 * adapter, the downloader and the request callbacks, and results go to a weakly held delegate.
 */
package com.elravo.thetribezcastlez.moregames;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elravo.thetribezcastlez.R;
import com.google.gson.internal.StringMap;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreGamesController {
	public static final String PREFERENCES = "OfferWallPrefrences";
	public static final String EMU_DEVICE_ID = "emuDevID";
	/** The more-games list server, a setting (tests point it at 127.0.0.1). */
	public static String MG_URL = "http://offer.gamesnetwork.example/ourgames.php?";

	private final Activity mActivity;
	private ListViewAdapter mAdapter = null;
	private ArrayList<AppInfo> mPackageList = new ArrayList<AppInfo>();
	/**
	 * Keyed by package name and filled by listInstalledPackages and addInstalledPackageInfo; only
	 * packageStatus and packageIntent read it, to compare builds and fetch launch intents.
	 */
	private HashMap<String, AppInfo> mInstalledPackages = new HashMap<String, AppInfo>();
	/**
	 * Stays null until the first handleMoreGames call, so getView starts no icon downloads before
	 * then; each new list gets a fresh downloader.
	 */
	private IconDownloader mDownloader = null;
	
    /**
     * Icons keyed by package name and held softly, so the system may reclaim the bitmaps under
     * memory pressure; a cleared reference makes getView fetch that icon again.
     */
    final HashMap<String, SoftReference<Bitmap>> imageSoftCache = 
        new HashMap<String, SoftReference<Bitmap>>();

	@SuppressWarnings("unused")
	private class AppInfo {
		public static final int APPSTATUS_NOT_INSTALLED = 0;
		public static final int APPSTATUS_INSTALLED = 1;
		public static final int APPSTATUS_NEEDS_UPDATE = 2;
		
		String mPackageName;
		String mName;
		String mDesc;
		Intent mLaunchIntent;
		int mAppStatus;
		int mBuild;
		String mIconUrl;
		String mAppUrl;
		
		public AppInfo(String packageName,String name,String desc,Intent launchIntent,int appStatus,int build) {
			this.mPackageName = packageName;
			this.mName = name;
			this.mDesc = desc;
			this.mLaunchIntent = launchIntent;
			this.mAppStatus = appStatus;
			this.mBuild = build;
		}

		public String getName() {
			return mName;
		}

		public String getPackageName() {
			return mPackageName;
		}

		public String getDesc() {
			return mDesc;
		}

		public int getAppStatus() {
			return mAppStatus;
		}
		
		public void setAppStatus(int status) {
			this.mAppStatus = status;
		}

		public int getBuild() {
			return mBuild;
		}
		
		public Intent getLaunchIntent() {
			return mLaunchIntent;
		}
		
		public void setLaunchIntent(Intent intent) {
			this.mLaunchIntent = intent;
		}


		public Intent getMarketIntent() {
			String s = this.mAppUrl == null ? "market://details?id=" + this.mPackageName : this.mAppUrl;			
			return new Intent(Intent.ACTION_VIEW, Uri.parse(s));
		}

		public String getAppUrl() {
			return mAppUrl;
		}

		public void setAppUrl(String appUrl) {
			this.mAppUrl = appUrl;
		}

		public String getIconUrl() {
			return mIconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.mIconUrl = iconUrl;
		}
	}
	
	/**
	 * Once cancel sets the volatile flag, downloadIcon starts no new request and late callbacks
	 * are dropped, so a replaced or closed list is not refreshed.
	 */
	private class IconDownloader {
		private volatile boolean mCancelFlag;
		
		public IconDownloader() {
			
		}
		
		/**
		 * Falls back to the bundled noicon drawable when there is no data or the data does not
		 * decode. A failed icon is therefore cached too, and is not requested again while its
		 * reference lasts.
		 */
		protected void onGotIcon(byte[] data,final String packageName) {
			Bitmap bitmap = null;
			
			if(data != null){
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.noicon);
				}
			} else {
				bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.noicon);
			}
			
			if(bitmap != null) {
				imageSoftCache.put(packageName, new SoftReference<Bitmap>(bitmap));
				// Redraws the rows, which makes getView pick the new bitmap from the cache.
				mAdapter.notifyDataSetChanged();	
			}
		}
		
		public void cancel() {
			mCancelFlag = true;
		}
		
		public void downloadIcon(final String packageName) {
			if (mCancelFlag) {
				return;
			}
			
			// Looks the entry up by package name rather than by position, because the list may be
			// replaced between getView and this call; an unknown name sends no request.
			int count = mPackageList.size();
			int currentIndex = -1;
			for(int i=0;i<count;i++) {
				if(mPackageList.get(i).getPackageName().equals(packageName)) {
					currentIndex = i;
					break;
				}
			}
			
			if(currentIndex >= 0) {
			
				// getCancelFlag returns the shared flag, and onSuccess and onFailure check it
				// again because a cancel can come after the request has started.
				RequestManager.instance().sendGetRequest(mPackageList.get(currentIndex).getIconUrl(), "", 15000, 2, 
					new RequestManager.RequestListener() {
						@Override
						public void onSuccess(int rand, byte[] data) {
							if (mCancelFlag) {
								return;
							}
							
							onGotIcon(data,packageName);
						}
		
						@Override
						public void onFailure() {
							if(mCancelFlag) {
								return;
							}

							onGotIcon(null,packageName);
						}
		
						@Override
						public void onDataReceived(ByteArrayOutputStream bos) {
							
						}
		
						@Override
						public boolean getCancelFlag() {
							return mCancelFlag;
						}
					});
			}
		}
	}

	/**
	 * Keeps no data of its own and reads mPackageList directly, so every change to that list must
	 * be followed by notifyDataSetChanged.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private Context mContext;
	
	
		public ListViewAdapter(Context c) {
			super();
			mContext = c;
		}
	
		public int getCount() {
			return mPackageList.size();
		}
	
		public Object getItem(int position) {
			return null;
		}
	
		public long getItemId(int position) {
			return position;
		}
		
		public void clearImageCache() {
			imageSoftCache.clear();
		}
		
		private class ViewHolder {
			public TextView nameView;
			public TextView descView;
			public ImageView imageView;
			public Button button;
		}
	
		/**
		 * Binds the entry at position into a new or recycled row: the name, an optional
		 * description, a button whose image and action follow the install status, and the icon
		 * from the cache or a new download.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = 
					(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
				convertView = inflater.inflate(R.layout.moregames_cell, parent, false);
				
			}
			
			mActivity.getResources();

			TextView nameView = (TextView) convertView.findViewById(R.id.package_caption);
			TextView descView = (TextView) convertView.findViewById(R.id.package_desc);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			// Clears the icon left over in a recycled row, so another game's image is not shown
			// while this one loads.
			imageView.setImageBitmap(null);
			
			final AppInfo appInfo = mPackageList.get(position);

			nameView.setText(appInfo.getName());

			String desc = appInfo.getDesc();
			
			// A missing or empty description is set to GONE, so the row keeps no space for it.
			if (desc == null || desc.length() == 0) {
				descView.setVisibility(View.GONE);
			} else {
				descView.setVisibility(View.VISIBLE);
				descView.setText(desc);
			}

			Button button = (Button) convertView.findViewById(R.id.button_action);
			
			// The switch covers every status value AppInfo defines.
			int buttonImageResource = 0;
			switch(appInfo.getAppStatus()) {
			case AppInfo.APPSTATUS_INSTALLED:
				buttonImageResource = R.drawable.play;
				break;
				
			case AppInfo.APPSTATUS_NEEDS_UPDATE:
				buttonImageResource = R.drawable.update;
				break;
				
			case AppInfo.APPSTATUS_NOT_INSTALLED:
				buttonImageResource = R.drawable.install;
				break;
			}
			
			button.setBackgroundResource(buttonImageResource);
					
			final int fPosition = position;
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads the entry again at click time, so the status and intent reflect any
					// onPackageChanged update made after the row was bound.
					AppInfo appInfo = mPackageList.get(fPosition);		
					try {
						// Installed games are launched; games that need an update or are not
						// installed open the store page.
						mActivity.startActivity(appInfo.getAppStatus() == AppInfo.APPSTATUS_INSTALLED ? appInfo.getLaunchIntent() : appInfo.getMarketIntent());
					} catch (ActivityNotFoundException e) {
						// If no activity handles the intent, e.g. the package was removed after
						// the list was built, the entry's status is rechecked against the package
						// manager.
						onPackageChanged(appInfo.getPackageName());
					}
				}
			});
			
		    SoftReference<Bitmap> imageSoftRef = 
		        imageSoftCache.get(appInfo.getPackageName()); 
		    
		    // A missing cache entry and a reclaimed bitmap both lead to a download, as long as a
		    // downloader exists.
		    if (imageSoftRef != null) { 
		        Bitmap image = imageSoftRef.get(); 
		        if (image != null) { 
		            imageView.setImageBitmap(image); 
		            imageView.setVisibility(View.VISIBLE);
		        } else {
		        	if(mDownloader != null) {
			        	mDownloader.downloadIcon(appInfo.getPackageName());
		        	}
		        }
		    } else {
		    	if(mDownloader != null) {
		    		mDownloader.downloadIcon(appInfo.getPackageName());
		    	}
		    }
		    
			return convertView;
		}	
	}
	
    /**
     * Stops pending icon callbacks and drops every cached icon; icons only load again once the
     * next handleMoreGames call creates a new downloader.
     */
    public void cancelDownloadIcon() {
    	try {
    		if (mDownloader != null) {
    			mDownloader.cancel();
    		}
    		if (mAdapter != null) {
    			mAdapter.clearImageCache();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}	
    }
	
	public static interface MoreGamesDelegate {
		public void onSuccess();
		public void onFailure();
	}
	
	/**
	 * Held weakly, so this controller does not keep a closed window alive even though
	 * MoregamesWindow stores it in a static field; a collected delegate is skipped.
	 */
	WeakReference<MoreGamesDelegate> mDelegate;
	
	public void setDelegate(MoreGamesDelegate delegate)
	{
		if ( delegate != null )
			mDelegate = new WeakReference<MoreGamesController.MoreGamesDelegate>(delegate);
		else
			mDelegate = null;		
	}
	
	public MoreGamesController(Activity activity) {
		this.mActivity = activity;
		mAdapter = new ListViewAdapter(mActivity);
	}

	/**
	 * Stores the installed versionCode and launch intent for the package, or removes its entry
	 * when the package is not installed, so this also records uninstalls.
	 */
	protected void addInstalledPackageInfo(String packageName) {
		PackageManager pm = mActivity.getPackageManager();
		try {
			PackageInfo pInfo = pm.getPackageInfo(packageName,0);
			AppInfo info = new AppInfo(packageName,"","",pm.getLaunchIntentForPackage(packageName),AppInfo.APPSTATUS_INSTALLED,pInfo.versionCode);
			mInstalledPackages.put(packageName, info);
		} catch (PackageManager.NameNotFoundException e) {
			mInstalledPackages.remove(packageName);
		}
		
	}
	
	/**
	 * Visits only packages reported as installed, so an entry for one removed since an earlier
	 * call stays until addInstalledPackageInfo runs for that name.
	 */
	protected void listInstalledPackages() {
		PackageManager packageManager = mActivity.getPackageManager();
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {
			String packageName = packageInfo.packageName;

			/* ignore system packages */
			if ((packageInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
				continue;
			}
			
			addInstalledPackageInfo(packageName);
		}
	}
	
	/**
	 * Compares the offered build with the installed versionCode: with 12 installed, build 13 gives
	 * NEEDS_UPDATE, while 12 or 11 gives INSTALLED; a package with no entry is NOT_INSTALLED.
	 */
	protected int packageStatus(String packageName,int build) {
		AppInfo info = mInstalledPackages.get(packageName);
		
		if(info != null) {
			return build > info.getBuild() ? AppInfo.APPSTATUS_NEEDS_UPDATE : AppInfo.APPSTATUS_INSTALLED;
		} else {
			return AppInfo.APPSTATUS_NOT_INSTALLED;
		}		
	}
	
	protected Intent packageIntent(String packageName) {
		AppInfo info = mInstalledPackages.get(packageName);		
		
		return info != null ? info.getLaunchIntent() : null;
	}
	
	
	/**
	 * Replaces the list with the server entries. An entry of the wrong shape is skipped by the
	 * ClassCastException catch, and the method returns true when at least one entry was added.
	 */
	public boolean handleMoreGames(ArrayList<Object> data) {
		ArrayList<String> icons = new ArrayList<String>();
		mPackageList.clear();
		for(Object object : data) {
			try {
				@SuppressWarnings("unchecked")
				StringMap<Object> gameInfo = (StringMap<Object>)object;
				String packageName = (String)gameInfo.get("package");
				String name = (String)gameInfo.get("name");
				String desc = null;
				if(gameInfo.containsKey("desc")) {
					desc = (String)gameInfo.get("desc");
				}
				String appUrl = null;
				if(gameInfo.containsKey("appUrl")) {
					appUrl = (String)gameInfo.get("appUrl");
				}
				// A latestBuild of 57.0 becomes 57 for the comparison with the installed
				// versionCode.
				int latestBuild = ((Double)gameInfo.get("latestBuild")).intValue();
				String iconUrl = (String)gameInfo.get("iconUrl");
				
				int status = packageStatus(packageName,latestBuild);
				
				Intent intent = null;
				
				// Only installed packages, whether current or outdated, get a launch intent.
				if(status != AppInfo.APPSTATUS_NOT_INSTALLED) {
					intent = packageIntent(packageName);
				}
				
				AppInfo info = new AppInfo(packageName,name,desc,intent,status,latestBuild);
				info.setIconUrl(iconUrl);
				info.setAppUrl(appUrl);
				mPackageList.add(info);
				icons.add(iconUrl);
			} catch(ClassCastException e) {
				e.printStackTrace();
			}
			
		}
		
		mAdapter.notifyDataSetChanged();
		
		// Cancels the old downloader so its late replies do not refresh the new list; the new
		// downloader starts with its flag clear.
		if(mDownloader != null) {
			mDownloader.cancel();
		}
		
		mDownloader = new IconDownloader();
		
		return mPackageList.size() > 0;
	}
	
	/**
	 * Reports to the delegate only if one is set and still reachable; otherwise the result is
	 * dropped.
	 */
	protected void onGotMoreGames(boolean success) {
		if ( mDelegate != null )
		{
			MoreGamesDelegate delegate = mDelegate.get();
			if ( delegate != null ) {
				if ( success )
					delegate.onSuccess();
				else
					delegate.onFailure();
			}
		}		
	}	
	
    /**
     * Returns -1 if the package lookup throws, and that value is then sent as vercode.
     */
    protected int getCurrentBuild() {
    	int versionNumber = -1;
    	try {
    		PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
    		versionNumber = pinfo.versionCode;
    	} catch (Exception e) {
    	}
    	return versionNumber;
    }
    

	/**
	 * Refreshes the installed packages first so packageStatus compares against current versions,
	 * then posts the query. On success the reply is parsed, its data array goes to
	 * handleMoreGames, and the outcome goes to the delegate.
	 */
	public void updateMoreGames() {
		
		listInstalledPackages();
		
		//request url
		String request = "mg" + "&platform=android&proj=" + mActivity.getPackageName() + "&vercode=" + String.valueOf(getCurrentBuild());
		
		SharedPreferences settings = mActivity.getSharedPreferences(MoreGamesController.PREFERENCES, 0);
		// offerUdid is added only when the preference exists and holds a string; a value of
		// another type makes getString throw, which leaves it null.
		if (settings.contains(MoreGamesController.EMU_DEVICE_ID)) {	
			String offerUdid = null;
			try {
				offerUdid = settings.getString(MoreGamesController.EMU_DEVICE_ID, "");
			} catch (ClassCastException e) {
				//do nothing
			}
			if (offerUdid != null) {
				request += "&offerUdid=" + offerUdid;
			}
		}
		
		
		RequestManager.instance().sendPostRequest(MG_URL, request, 20000, 2, 
			new RequestManager.RequestListener() {
				
				@Override
				public boolean getCancelFlag() { 
				       // Always false, so nothing here marks this query as cancelled.
				       return false;
				}
	
				@Override
				public void onDataReceived(ByteArrayOutputStream bos) {
					//do nothing here
				}
	
				@Override
				public void onFailure() {
					Log.v("MoreGamesController","failed to get moregames");
					onGotMoreGames(false);
				}
	
				@Override
				public void onSuccess(int rand, byte[] data) {
					Log.v("MoreGamesController","success to get moregames");
	
					// Decodes the bytes with the platform's default charset.
					String str = new String (data);			
					HashMap<String,Object> response = RequestManager.instance().parseJSONResponse(rand, str);
					
					// A null parse result or a reply with an error key counts as failure, and so
					// does a missing or non-list data field.
					if (response != null && !response.containsKey("error")){
						
						try {
							@SuppressWarnings("unchecked")
							ArrayList<Object> dataArray = (ArrayList<Object>)response.get("data");
							
							if(dataArray != null) {
								onGotMoreGames(handleMoreGames(dataArray));
							} else {
								onGotMoreGames(false);
							}
							
						} catch(ClassCastException e) {
							e.printStackTrace();
							onGotMoreGames(false);
						}
					}
					else{
						Log.v("MoreGamesController","bad response for moregames");
						onGotMoreGames(false);
					}
				}
		});
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * Rechecks one package, e.g. after an install or removal, and updates the first matching row's
	 * status and intent by comparing against that row's offered build.
	 */
	public void onPackageChanged(String packageName) {
		addInstalledPackageInfo(packageName);
		
		for(AppInfo info : mPackageList) {
			if(info.getPackageName().equals(packageName)) {
				int status = packageStatus(packageName,info.getBuild());
				info.setAppStatus(status);
				
				Intent intent = null;
				
				if(status != AppInfo.APPSTATUS_NOT_INSTALLED) {
					intent = packageIntent(packageName);
				}
				
				info.setLaunchIntent(intent);
				
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
