package com.renrolin.javaengine;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by GameCoreActivity for SCREEN_ON, SCREEN_OFF and USER_PRESENT. The screen counts as
 * locked from SCREEN_OFF until the user unlocks it (or it comes back on with no keyguard), and then
 * the game is resumed.
 */
public class ScreenReceiver extends BroadcastReceiver
{
	public boolean ScreenLocked = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (context == null || intent == null || intent.getAction() == null)
			return;

		String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_OFF))
		{
			ScreenLocked = true;
			return;
		}
		if (action.equals(Intent.ACTION_SCREEN_ON))
		{
			KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguard != null && keyguard.isKeyguardLocked())
				return;
		}
		else if (!action.equals(Intent.ACTION_USER_PRESENT))
		{
			return;
		}

		ScreenLocked = false;
		// The receiver is registered on the game activity; some hosts hand onReceive another context.
		Context game = context instanceof GameCoreActivity ? context : GameApplication.getInstance().getApp();
		if (game instanceof GameCoreActivity)
			((GameCoreActivity) game).resumeGame();
	}
}
