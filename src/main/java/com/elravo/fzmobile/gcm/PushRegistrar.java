/*
 * Chooses between the ADM and GCM push backends and sends registration calls to whichever one was
 * chosen. checkManifest inspects the package's permission and broadcast receivers; if every ADM
 * check passes it records ADM in the static pushState, otherwise it tries
 * GCMRegistrar.checkManifest and records GCM, or none if that throws. Every other method branches
 * on pushState, so checkManifest must run first; until then the query methods return false or ""
 * and register and unregister do nothing. request chains the whole sequence: manifest check,
 * sender id storage, enabled check, already-registered check, device check, then register.
 */
package com.elravo.fzmobile.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.utils.CacheStreamUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushRegistrar {
	/**
	 * Shared by all methods and written only by checkManifest; holds STATE_NONE, STATE_ADM or
	 * STATE_GCM, and starts as STATE_NONE because an int field defaults to 0.
	 */
	private static int pushState;
	private static final int STATE_NONE = 0;
	private static final int STATE_ADM = 1;
	private static final int STATE_GCM = 2;
	private final static String TAG = "PushRegistrar";
	
	/**
	 * Registers the device for push messages if the manifest is configured,
	 * push is enabled and the device is not registered yet.
	 * 
	 * @param FzView
	 *            the view providing the context and the game values
	 */
	public static void request(FzView FzView) {
		// Besides returning a flag, this sets pushState, which every later step reads; an early
		// return here stores no sender id.
		boolean configured = checkManifest(FzView.getContext().getApplicationContext());
		if (!configured) {
			return;
		}
		String sender = FzView.getGameValuesProvider().getCustomGcmSenderID();
		// A non-empty custom sender id is stored even when GCM is disabled; the fixed default is
		// stored only when GCM is enabled, so with no custom id and GCM off, sender stays null or
		// empty.
		if (sender != null && !sender.equals("")) {
			CacheStreamUtils.setValue(FzView.getContext(), "gcm_sender_id", sender);
		} else {
			if (FzView.getGameValuesProvider().isGcmEnabled()) {
				sender = "YOUR_GCM_SENDER_ID";
				CacheStreamUtils.setValue(FzView.getContext(), "gcm_sender_id", sender);
			}
		}
		if (!FzView.getGameValuesProvider().isGcmEnabled()) {
			return;
		}
		// Skips registration when the selected backend already reports a registration id.
		if (isRegistered(FzView.getContext())) {
			return;
		}
		// checkDevice reports an unsupported device only through UnsupportedOperationException,
		// and the log names the backend from pushState.
		try {
			checkDevice(FzView.getContext());
		} catch (UnsupportedOperationException e) {
			Log.e(TAG, MessageFormat.format("This device don't support {0}. Register request wasn't be sended.",
					pushState == PushRegistrar.STATE_GCM ? "GCM" : "ADM"), e);
			return;
		}
		// In the ADM state the sender id is passed along but not used, since the ADM branch of
		// register ignores senderIds.
		PushRegistrar.register(FzView.getContext(), sender);
	}
	
	/**
	 * Verifies the device for the backend in pushState and does nothing in STATE_NONE; for ADM,
	 * building an ADM instance is the test, and any Error or Exception it raises becomes an
	 * UnsupportedOperationException.
	 */
	public static void checkDevice(Context context) {
		if (pushState == PushRegistrar.STATE_GCM) {
			GCMRegistrar.checkDevice(context);
		} else if (pushState == PushRegistrar.STATE_ADM) {
			try {
				new ADM(context);
			} catch (Error e) {
				throw new UnsupportedOperationException("Device does not have package com.amazon.device.messaging.ADM: "
						+ e);
			} catch (Exception e) {
				throw new UnsupportedOperationException(
						"Device does not have package com.amazon.device.messaging.ADM" + e);
			}
		}
	}
	
	/**
	 * Perform a thorough sanity check on the manifest.
	 * 
	 * @param context
	 *            application context.
	 * @return true if the manifest is configured for ADM or GCM
	 */
	public static boolean checkManifest(Context context) {
		// Problems are collected rather than thrown, so every ADM issue can be logged together if
		// the GCM fallback also fails.
		ArrayList<String> configProblems = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		// For a package named com.example.app this is
		// com.example.app.permission.RECEIVE_ADM_MESSAGE; the package must define it.
		String permissionName = packageName + ".permission.RECEIVE_ADM_MESSAGE";
		// check permission
		try {
			packageManager.getPermissionInfo(permissionName, 0x00001000 /* PackageManager.GET_PERMISSIONS */);
		} catch (NameNotFoundException e) {
			configProblems.add("IllegalStateException(Application does not define permission " + permissionName);
		}
		PackageInfo receiversInfo;
		ActivityInfo[] receivers;
		try {
			receiversInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (NameNotFoundException e) {
			configProblems.add("IllegalStateException(Could not get receivers for package " + packageName + ")");
			receiversInfo = null;
		}
		// A failed package lookup, a null receiver array and an empty one all record the same
		// problem and skip the receiver checks.
		if (receiversInfo == null || receiversInfo.receivers == null || receiversInfo.receivers.length == 0) {
			configProblems.add("IllegalStateException(No receiver for package " + packageName + ")");
		} else {
			receivers = receiversInfo.receivers;
			if (Log.isLoggable(TAG, Log.VERBOSE)) {
				Log.v(TAG, "number of receivers for " + packageName + ": " + receivers.length);
			}
			Set<String> allowedReceivers = new HashSet<String>();
			// Collects, by class name, the receivers guarded by the SEND permission; checkReceiver
			// compares against this set.
			for (ActivityInfo receiver : receivers) {
				if ("com.amazon.device.messaging.permission.SEND".equals(receiver.permission)) {
					allowedReceivers.add(receiver.name);
				}
			}
			if (allowedReceivers.isEmpty()) {
				configProblems.add("IllegalStateException(No receiver allowed to receive "
						+ "com.amazon.device.messaging.permission.SEND)");
			}
			// Each of the two actions must resolve to at least one receiver, and every receiver
			// found for it must be in the allowed set.
			checkReceiver(context, allowedReceivers, "com.amazon.device.messaging.intent.REGISTRATION", configProblems);
			checkReceiver(context, allowedReceivers, "com.amazon.device.messaging.intent.RECEIVE", configProblems);
		}
		
		// ADM wins whenever no problem was recorded; GCM is consulted only as the fallback, and
		// the ADM problems are logged only when GCM also fails.
		if (configProblems.isEmpty()) {
			pushState = STATE_ADM;
		} else {
			// ADM is not configured, fall back to GCM
			try {
				GCMRegistrar.checkManifest(context);
				pushState = STATE_GCM;
			} catch (Exception e) {
				Logger.getLogger("PushRegistrar").log(Level.WARNING, "IC Wrong manifest configuration for GCM: ", e);
				Logger.getLogger("PushRegistrar").log(Level.WARNING, "IC Wrong configuration for ADM:");
				for (String problem : configProblems) {
					Logger.getLogger("PushRegistrar").log(Level.WARNING, problem);
				}
				pushState = STATE_NONE;
			}
		}
		return pushState != STATE_NONE;
	}

	/**
	 * Looks up this package's receivers for the action, adds one problem if none exist and another
	 * for each one whose class name is not in allowedReceivers.
	 */
	private static void checkReceiver(Context context, Set<String> allowedReceivers, String action,
			ArrayList<String> configProblems) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		Intent intent = new Intent(action);
		intent.setPackage(packageName);
		@SuppressWarnings("deprecation")
		List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent,
				PackageManager.GET_INTENT_FILTERS);
		if (receivers.isEmpty()) {
			configProblems.add("IllegalStateException(No receivers for action " + action);
		}
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			Log.v(TAG, "Found " + receivers.size() + " receivers for action " + action);
		}
		for (ResolveInfo receiver : receivers) {
			String name = receiver.activityInfo.name;
			if (!allowedReceivers.contains(name)) {
				configProblems
						.add("IllegalStateException(Receiver " + name + " is "
								+ "not set with permission " + "com.amazon.device.messaging.permission.SEND");
			}
		}
	}

	/**
	 * Checks the current state of the registration of the application
	 * 
	 * @param context
	 *            current context
	 * @return Returns TRUE if the application is registered for push
	 *         messages, otherwise it returns FALSE
	 */
	public static boolean isRegistered(Context context) {
		// For ADM, registered means a non-empty registration id, and any Exception or Error from
		// the ADM library counts as not registered.
		if (pushState == STATE_ADM) {
			ADM adm;
			String regId;
			try {
				adm = new ADM(context);
				regId = adm.getRegistrationId();
			} catch (Exception e) {
				return false;
			} catch (Error e) {
				return false;
			}
			return !(TextUtils.isEmpty(regId));
		} else if (pushState == STATE_GCM) {
			return GCMRegistrar.isRegistered(context);
		}
		return false;
	}

	/**
	 * Force a new registrationId
	 * 
	 * @param context
	 * @param registrationId
	 */
	public static void updateRegistrationId(Context context, String registrationId) {
		// An empty id or a null context is ignored; the ADM state throws, and the GCM state stores
		// the id and marks it as not yet on the server.
		if (TextUtils.isEmpty(registrationId) || context == null) {
			return;
		}
		if (pushState == STATE_ADM) {
			throw new UnsupportedOperationException("Not implemmented for Amazon");
		} else if (pushState == STATE_GCM) {
			GCMRegistrar.setRegistrationId(context, registrationId);
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	/**
	 * The ADM flag is kept in the "default" private preferences under AdmTokenOnServer, which
	 * isRegisteredOnServer reads back.
	 */
	public static void setRegisteredOnServer(Context context, boolean flag) {
		if (pushState == STATE_ADM) {
			Editor editor = context.getSharedPreferences("default", Context.MODE_PRIVATE).edit();
			editor.putBoolean("AdmTokenOnServer", flag);
			editor.commit();
		} else if (pushState == STATE_GCM) {
			GCMRegistrar.setRegisteredOnServer(context, flag);
		}
		// Clearing the flag broadcasts a token change with the package name as category, in any
		// state, including STATE_NONE.
		if (!flag) {
			Intent intent = new Intent("com.elravo.fzmobile.PUSH_TOKEN_CHANGE");
			intent.addCategory(context.getPackageName());
			context.sendBroadcast(intent, null);
		}
	}

	public static boolean isRegisteredOnServer(Context context) {
		if (pushState == STATE_ADM) {
			SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
			// Defaults to false when the key was never written.
			boolean isRegistered = prefs.getBoolean("AdmTokenOnServer", false);
			return isRegistered;
		} else if (pushState == STATE_GCM) {
			return GCMRegistrar.isRegisteredOnServer(context);
		} else {
			return false;
		}
	}

	/**
	 * Initiate messaging registration for the current application
	 * 
	 * @param context
	 *            application context
	 * @param senderIds
	 *            sender ids used for GCM registration
	 */
	public static void register(Context context, String... senderIds) {
		// senderIds are used only on the GCM branch.
		if (pushState == STATE_ADM) {
			try {
				ADM adm = new ADM(context);
				adm.startRegister();
			} catch (Exception | Error e) {
			}
		} else if (pushState == STATE_GCM) {
			GCMRegistrar.register(context, senderIds);
		}
	}

	/**
	 * Initiate removal of messaging registration for the current application
	 * 
	 * @param context
	 *            application context
	 */
	public static void unregister(Context context) {
		if (pushState == STATE_ADM) {
			try {
				ADM adm = new ADM(context);
				adm.startUnregister();
			} catch (Exception | Error e) {
			}
		} else if (pushState == STATE_GCM) {
			GCMRegistrar.unregister(context);
		}
	}

	public static String getRegistrationId(Context context) {
		if (pushState == STATE_ADM) {
			try {
				ADM adm = new ADM(context);
				return adm.getRegistrationId();
			} catch (Error | Exception e) {
				// An ADM failure and STATE_NONE both yield "" rather than null.
				return "";
			}
		} else if (pushState == STATE_GCM) {
			return GCMRegistrar.getRegistrationId(context);
		} else {
			return "";
		}
	}

	/**
	 * Throwing here blocks instantiation, even through reflection; the class is used only through
	 * its static methods.
	 */
	private PushRegistrar() {
		throw new UnsupportedOperationException();
	}
}
