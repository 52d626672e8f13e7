/*
 * Opens the more-games window from any thread by posting MoregamesWindow.show to the game
 * activity's UI thread.
 */
package com.elravo.thetribezcastlez.moregames;

import com.renrolin.javaengine.GameApplication;

public class Helper {
	public static void showMoreGames() {
		GameApplication.getInstance().getApp().runOnUiThread(new Runnable() {      
			@Override
			public void run() {
				MoregamesWindow.show();
			}
        });
	}
}
