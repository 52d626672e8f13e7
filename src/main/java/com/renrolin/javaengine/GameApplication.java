/*
 * Process-wide singleton holding the game engine's shared runtime state: the hosting Activity,
 * screen scale, offset and size, game state, locale, wake lock, network flags and an
 * advertising-ID thread. setApp must be called first, because it stores the Activity, reads the
 * billing mode from the manifest, creates the task manager and loads the default preferences;
 * onStart and onStop then register or unregister the two broadcast receivers through that Activity
 * and start or stop the advertising thread. The Wi-Fi receiver captures the device MAC address,
 * which the hex and SHA-1 helpers turn into the hashed and upper-case identifier strings. Static
 * helpers classify tablets and pick a display density scale from the same manifest billing mode.
 */
package com.renrolin.javaengine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.renrolin.billing.BillingMode;
import com.renrolin.billing.ManifestReader;
import com.renrolin.billing.utils.IConfiguration;
import com.renrolin.javaengine.util.ConnectionDetector;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.OpenUDID.OpenUDID_manager;

public class GameApplication 
{
    public GameView gameView;
    
    /**
     * Created once, by the first setApp call, from the Activity's Application; it stays null if
     * setApp has not run.
     */
    protected EngineServiceTaskManager m_TaskManager;
    protected SharedPreferences m_Prefs;
    protected GLGameState m_State;
    /**
     * Scale, offset and size fields are set to -1 by Initialize and keep that value until a setter
     * runs; all their accessors are synchronized on this instance.
     */
    protected float m_scaleX;
    protected float m_scaleY;
    protected float m_offsetX;
    protected float m_offsetY;
    protected int m_Width;
    protected int m_Height;
    
    protected String m_Locale;
    protected String m_MACAddress;
    
    /**
     * Created lazily by setScreenLock and set back to null when the lock is turned off, so the
     * next lock request builds a new one.
     */
    protected PowerManager.WakeLock m_WakeLock;
    protected Activity m_App;
    
    /**
     * Written only by checkNetworkStatus, which runs from networkReceiver, so both stay false
     * until the first connectivity broadcast arrives after onStart.
     */
    protected boolean m_NetworkStatusEnabled;
    protected boolean m_WiFiStatusEnabled;
    
    /**
     * Exists only between onStart and onStop, and never when the build mode is 2.
     */
    protected AdvertisingThread mAdvertisingThread;
    protected AdvertisingThread.IAdvertisingListener mIAdvertisingListener;
    
    /**
     * Reached through GameApplicationHolder, so normally only one instance is built; Initialize
     * fills in defaults before any Activity is known.
     */
    public GameApplication()
    {
    	Initialize();
    }
    
    /**
     * Returns null when the build mode is 2 or when onStart has not yet created the thread;
     * otherwise the thread supplies the ID.
     */
    public AdvertisingThread.AdvertisingId getAdvertisingId()
    {
    	if(mBuildMode == 2)
    		return null;
    	else
    		if(mAdvertisingThread == null)
    			return null;
    		
    	return mAdvertisingThread.getAdvertisingId();
    }

	/**
	 * The listener is passed to the thread only when onStart constructs it, so it must be set
	 * before onStart to take effect.
	 */
	public void setAdvertisingListener(AdvertisingThread.IAdvertisingListener advertisingListener) 
	{
    	if(mBuildMode == 2)
    		return;
    	
		this.mIAdvertisingListener = advertisingListener;
	}
	
	public boolean isNetworkEnabled()
	{
		return m_WiFiStatusEnabled || m_NetworkStatusEnabled;
	}
	
	public boolean isWiFiEnabled()
	{
		return m_WiFiStatusEnabled;
	}

	public synchronized SharedPreferences getPreferences() {
		return m_Prefs;
	}
	
	public IConfiguration configuration = null;
	
	/**
	 * Writes each byte as two lower-case hex digits, high nibble first; for example byte 0xAF
	 * gives "af", so a 20-byte SHA-1 digest becomes 40 characters.
	 */
	private static String convertToHex(byte[] data) { 
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < data.length; i++) { 
	        // The & 0x0F strips the sign bits that int promotion adds to negative bytes, keeping
	        // halfbyte in 0..15.
	        int halfbyte = (data[i] >>> 4) & 0x0F;
	        int two_halfs = 0;
	        do { 
	            if ((0 <= halfbyte) && (halfbyte <= 9)) 
	                buf.append((char) ('0' + halfbyte));
	            else 
	                buf.append((char) ('a' + (halfbyte - 10)));
	            halfbyte = data[i] & 0x0F;
	        } while(two_halfs++ < 1);
	    } 
	    return buf.toString();
	} 
	
	/**
	 * Returns an empty string for null or empty input without hashing; otherwise hashes the UTF-8
	 * bytes and returns 40 lower-case hex characters.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException, Exception {
		
		if(TextUtils.isEmpty(text))
		{
			return new String();
		}
		
	    MessageDigest md;
	    md = MessageDigest.getInstance("SHA-1");
	    byte[] textBytes = text.getBytes("UTF-8");
	    md.update(textBytes, 0, textBytes.length);
	    byte[] sha1hash = md.digest();
	    return convertToHex(sha1hash);
	}
	
	/**
	 * SHA-1 of the raw MAC string as the Wi-Fi manager reported it; empty until wifiReceiver has
	 * stored an address.
	 */
	public String getMACAddress()
	{
		try {
			return SHA1(m_MACAddress);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new String();
	}
	
	/**
	 * Parses a colon-separated MAC into six bytes and re-encodes them in upper case, so
	 * "a4:5e:60:01:02:03" becomes "A45E60010203".
	 */
	public String getDeviceMACAddress()
	{
		try {
			if(!(TextUtils.isEmpty(m_MACAddress)))
			{
					String mac = m_MACAddress;
					String[] macAddressParts = mac.split(":");

					// convert hex string to byte values
					byte[] macAddressBytes = new byte[6];
					// Each part is prefixed with 0x so Integer.decode reads it as hex; more than
					// six parts overflow the array, and that exception lands in the catch below,
					// giving an empty string.
					for(int i=0; i<macAddressParts.length; i++){
					    String hexString = "0x"+macAddressParts[i];
					    int macAddressPart = Integer.decode(hexString);
					    macAddressBytes[i] = (byte) macAddressPart;
					}

					return convertToHex(macAddressBytes).toUpperCase();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new String();
	}
	
	/**
	 * Hashes the upper-case MAC from getDeviceMACAddress, then hex-encodes the characters of that
	 * hex digest again.
	 */
	public String getDeviceODIN()
	{
		String mac = getDeviceMACAddress();
		String sha1 = null;
		try {
			sha1 = SHA1(mac);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(TextUtils.isEmpty(sha1))
		{
			return new String();
		}
		else
		{
			// Encodes the 40 ASCII hex characters of the digest, so the result is 80 characters;
			// for example the character 'a' (0x61) becomes "61".
			return BytesToHexString(sha1.getBytes(), sha1.length());
		}
	}
	
	/**
	 * Encodes the first paramInt bytes as lower-case hex pairs; zero or a negative count gives an
	 * empty string.
	 */
	public String BytesToHexString(byte paramArrayOfByte[], int paramInt) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		if (paramInt <= 0)
			return new String();
		char[] array;
		// Counts up to 256 share a 512-char buffer, which is exactly two characters per byte at
		// the largest such count; larger counts get a buffer sized to fit.
		if (paramInt > 256) {
			array = new char[2 * paramInt];
		} else {
			array = new char[512];
		}
		for (int i = 0; i < paramInt; i++) {
			array[(i * 2)] = hexDigits[((paramArrayOfByte[i] >> 4) & 0xF)];
			array[(1 + i * 2)] = hexDigits[(0xF & paramArrayOfByte[i])];
		}
		return new String(array, 0, paramInt * 2);
	}
	
	public static final String Event_OpenUrl = "OpenUrl";
	public static final String Event_ShowDialog = "ShowDialog";
	public static final String Event_ShowKeyboard = "ShowKeyboard";
	public static final String Event_HideKeyboard = "HideKeyboard";
	public static final String BILLING_MODE = "billingMode";
	
	public String getLocale()
	{
		return m_Locale;
	}
	
	public synchronized float getScaleX()
	{
		return m_scaleX;
	}
	
	public synchronized void setScaleX(float scaleX)
	{
		m_scaleX = scaleX;
	}
	
	public synchronized float getScaleY()
	{
		return m_scaleY;
	}
	
	public synchronized void setScaleY(float scaleY)
	{
		m_scaleY = scaleY;
	}
	
	public synchronized float getOffsetX()
	{
		return m_offsetX;
	}
	
	public synchronized void setOffsetX(float offsetX)
	{
		m_offsetX = offsetX;
	}
	
	public synchronized float getOffsetY()
	{
		return m_offsetY;
	}
	
	public synchronized void setOffsetY(float offsetY)
	{
		m_offsetY = offsetY;
	}
	
	public synchronized int getWidth()
	{
		return m_Width;
	}
	
	public synchronized void setWidth(int width)
	{
		m_Width = width;
	}
	
	public synchronized int getHeight()
	{
		return m_Height;
	}
	
	public synchronized void setHeight(int height)
	{
		m_Height = height;
	}
	
	public synchronized GLGameState getGameState() 
	{
		return m_State;
	}
	
	public synchronized void setGameState(GLGameState state)
	{
		m_State = state;
	}
	
	/**
	 * Holds a partial wake lock, which keeps the CPU running, while lock is true; any held lock is
	 * released first, so repeated true calls still leave only one acquisition outstanding.
	 */
	public synchronized void setScreenLock(boolean lock)
	{
		try {
			if(m_WakeLock == null)
			{
				PowerManager pm = (PowerManager) m_App.getSystemService(Context.POWER_SERVICE);
				m_WakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RenroLinTheTribezTag");  
			}
			
			if(m_WakeLock.isHeld())
				m_WakeLock.release();
			
			if(lock)
			{
				m_WakeLock.acquire();
			}
			else
			{
				// Dropping the reference after release means an unlock followed by a lock creates
				// a fresh wake lock.
				m_WakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized Activity getApp()
	{
		return m_App;
	}
	
	/**
	 * Status 1 sets both flags, status 2 sets only the network flag, and any other status clears
	 * both; an exception leaves the previous flags in place.
	 */
	public void checkNetworkStatus(Context context)
	{
		try {
			int status = ConnectionDetector.isConnectingToInternetStatus(context);
			if(status == 1)
			{
				m_NetworkStatusEnabled = true;
				m_WiFiStatusEnabled = true;
			}
			else if(status == 2)
			{
				m_NetworkStatusEnabled = true;
				m_WiFiStatusEnabled = false;
			}
			else
			{
				m_NetworkStatusEnabled = false;
				m_WiFiStatusEnabled = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Undoes onStart: unregisters both receivers from the stored Activity and stops the
	 * advertising thread.
	 */
	public void onStop()
	{
        try {
    		if(m_App != null)
           	{
        		m_App.unregisterReceiver(wifiReceiver);
        		m_App.unregisterReceiver(networkReceiver);
           	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        try {
        	// done() is called before interrupt() on the thread; the field is then cleared below
        	// even if stopping fails, so the next onStart builds a new thread.
        	if(mBuildMode != 2 && mAdvertisingThread != null)
        	{
            	mAdvertisingThread.done();
            	mAdvertisingThread.interrupt();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
        
        mAdvertisingThread = null;
	}
	
	/**
	 * Re-reads the billing mode from the given Activity, but registers the receivers on m_App, so
	 * setApp must already have run for them to be registered.
	 */
	public void onStart(Activity activity)
	{
        try {
	        mBuildMode = BillingMode.from(ManifestReader.getMetaDataValue(activity, BILLING_MODE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        try {
        	if(m_App != null)
        	{
        		m_App.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            	m_App.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        	}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// The null check stops a second onStart without an onStop in between from starting a
			// second thread.
			if(mBuildMode != 2 && mAdvertisingThread == null)
			{
				mAdvertisingThread = new AdvertisingThread(activity, mIAdvertisingListener);
				mAdvertisingThread.start();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Must run before onStart and before getPreferences, since both rely on the Activity and the
	 * preferences stored here.
	 */
	public synchronized void setApp(Activity app) 
	{
		m_App = app;
		
        try {
	        mBuildMode = BillingMode.from(ManifestReader.getMetaDataValue(m_App, BILLING_MODE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only the first Activity creates the task manager; later setApp calls keep the existing
		// one.
		if(m_TaskManager == null)
		{
			try {
				m_TaskManager = new EngineServiceTaskManager(m_App.getApplication());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
        try {
			if(!OpenUDID_manager.isInitialized())
				OpenUDID_manager.sync(m_App.getApplicationContext());
        } catch (Exception e) {
			e.printStackTrace();
		}
        
        m_Prefs = PreferenceManager.getDefaultSharedPreferences(m_App);
	}
	
	public EngineServiceTaskManager getServiceTaskManager()
	{
		return m_TaskManager;
	}
	
	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and the JVM
	 * runs that class initialization only once.
	 */
	private static class GameApplicationHolder
	{
		private static final GameApplication instance = new GameApplication();
	}
	
	public static GameApplication getInstance()
	{
		return GameApplicationHolder.instance;
	}
	
	/**
	 * Besides resetting fields, builds a locale tag from the first two letters of the default
	 * language and country, for example "pt" and "BR" give "pt-BR".
	 */
	protected void Initialize()
	{
		m_State = GLGameState.Initialized;
		m_scaleX = -1.0f;
		m_scaleY = -1.0f;
		m_offsetX = -1.0f;
		m_offsetY = -1.0f;
		m_Width = -1;
		m_Height = -1;
		m_Locale = null;
		m_NetworkStatusEnabled = false;
		m_WiFiStatusEnabled = false;
		
		mAdvertisingThread = null;
		mIAdvertisingListener = null;
		
		String language = java.util.Locale.getDefault().getLanguage();
		String country = java.util.Locale.getDefault().getCountry();
		
		StringBuilder localeBuilder = new StringBuilder();
		
		try {
			// A missing or short language falls back to "en", and a missing or short country falls
			// back to "-EN", so "de" with no country gives "de-EN".
			if(language != null && language.length() >= 2)
			{
				localeBuilder.append(language.substring(0, 2));
				
				if(country != null && country.length() >= 2)
				{
					localeBuilder.append("-");
					localeBuilder.append(country.substring(0, 2));
				}
				else
					localeBuilder.append("-EN");
			}
			else
			{
				localeBuilder.append("en");
				
				if(country != null && country.length() >= 2)
				{
					localeBuilder.append("-");
					localeBuilder.append(country.substring(0, 2));
				}
				else
					localeBuilder.append("-EN");
			}
		} catch (Exception e) {
			localeBuilder.append("en-EN");
		}

		m_Locale = localeBuilder.toString();
	}

	public enum GLGameState
	{
		Initialized,
		Running,
		Paused,
		Resume,
		Stop
	}

	public String[] IntroVideos = null;
    public String[] NeedCopyResources = null;
	public Drawable[] IntroSplashes = null;
    public String[] NeedCopyObbFromAssets = null;
    public boolean IsLoadFromAssets = true;
    public String[] ResourcesName = null;
    
    public boolean useImmersiveMode = true;
    public boolean useLowProfile = false; 
    
    /**
     * Stays -1 until setApp or onStart reads the billing mode from the manifest, so the mode-2
     * checks above are false before then.
     */
    protected int mBuildMode = -1;
	
	/**
	 * Build mode 2 always counts as a tablet; otherwise, on Honeycomb and later, an extra-large
	 * screen layout or a physical diagonal of at least 7 inches does.
	 */
	public static boolean isTabletDevice(Activity activity) 
	{
		if(BillingMode.from(ManifestReader.getMetaDataValue(activity, BILLING_MODE)) == 2)
			 return true;
		
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	    {
	        // Check screen size via reflection
	    	Configuration config = activity.getResources().getConfiguration();

	        try {
				// Called through reflection, and any failure in this block makes the method return
				// false.
				Method isLayoutSizeAtLeast = config.getClass().getMethod("isLayoutSizeAtLeast", Integer.TYPE);
		        boolean r = (Boolean) isLayoutSizeAtLeast.invoke(config, Configuration.SCREENLAYOUT_SIZE_XLARGE);
		
		        if (r) return r;
				
				DisplayMetrics metrics = new DisplayMetrics();
		        Display dw = activity.getWindowManager().getDefaultDisplay();
		        dw.getMetrics(metrics);
		        
		        int realWidth, realHeight;

		        // From API 17 the real metrics include system bar areas; older releases try the
		        // raw size getters and fall back to the metrics above if they fail.
		        if (Build.VERSION.SDK_INT >= 17) {
		            dw.getRealMetrics(metrics);
		        	realWidth = metrics.widthPixels;
		        	realHeight = metrics.heightPixels;
		        } else  {
		            
		            Method mGetRawH = Display.class.getMethod("getRawHeight");
		            Method mGetRawW = Display.class.getMethod("getRawWidth");

		            try {
		            	realWidth = (Integer) mGetRawW.invoke(dw);
		            	realHeight = (Integer) mGetRawH.invoke(dw);
		            } catch (Exception e) {
		            	e.printStackTrace();
		            	realWidth = metrics.widthPixels;
		            	realHeight = metrics.heightPixels;
		            }
		        }
		        
		        float dens = metrics.xdpi;
		        float densy= metrics.ydpi;
		                
		        // Dividing pixels by the pixels-per-inch values gives inches; for example 1200 by
		        // 1920 pixels at 213 dpi gives about 5.6 by 9.0, a 10.6-inch diagonal, so the
		        // result is true.
		        float widthDpi = realWidth/dens;
		        float heightDpi=realHeight/densy;
		        double x = Math.sqrt(widthDpi*widthDpi+heightDpi*heightDpi);
		           
		        if (x >= 7) return true;
	        
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	return false;
	        }
	        
	    } 
	    
	    return false;
	}
	
	/**
	 * Build mode 2 maps density 240 to 1.5 and 320 to 2.0; build mode 1 returns the system density
	 * factor; every other case returns 1.0.
	 */
	public static float getDisplayDensityScale(Activity activity) 
	{
		String buildMode = ManifestReader.getMetaDataValue(activity, BILLING_MODE);
		
		if(BillingMode.from(buildMode) == 2)
		{
			try {
				DisplayMetrics metrics = new DisplayMetrics();
				Display display = activity.getWindowManager().getDefaultDisplay();
				display.getMetrics(metrics);
				
				// Build mode 2 with any other densityDpi, or an exception while reading metrics,
				// falls through to the 1.0 below.
				if(metrics.densityDpi == 240)
				{
					return 1.5f;
				}
				else
					if(metrics.densityDpi == 320)
						return 2.0f;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			if(BillingMode.from(buildMode) == 1)
			{
				try {
					DisplayMetrics metrics = new DisplayMetrics();
					Display display = activity.getWindowManager().getDefaultDisplay();
					display.getMetrics(metrics);
					return metrics.density;
				} catch (Exception e) {
					e.printStackTrace();
					return 1.0f;
				}
			}
		
		return 1.0f;
	}
	
	/**
	 * Captures the MAC address from the Wi-Fi manager on any Wi-Fi state broadcast, but only while
	 * no address is stored, so the first non-empty value is kept.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() 
	{
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	try {
    			if(intent == null || context == null)
    				return;
    			
    			if(TextUtils.isEmpty(m_MACAddress))
    			{
    	            WifiManager wifiMan = (WifiManager) m_App.getSystemService(Context.WIFI_SERVICE);
    	            WifiInfo wifiInf = wifiMan.getConnectionInfo();
    	            m_MACAddress = wifiInf.getMacAddress();
    			}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	};
	
	/**
	 * Updates the network flags on each connectivity broadcast registered in onStart.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() 
	{
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent == null || context == null)
            	return;
            
            checkNetworkStatus(context);
        }
	};
}
