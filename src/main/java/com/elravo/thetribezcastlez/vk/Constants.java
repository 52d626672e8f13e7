/*
 * Fixed VK values: the app id given to the Api client, OAuth key names, a token key, and two group
 * ids that VKConnect uses.
 */
package com.elravo.thetribezcastlez.vk;

public class Constants {

	public static final String API_ID = "4109429";
	public static final String OAUTH_USER = "user_id";
	public static final String OAUTH_TOKEN = "access_token";
	public static String sTokenKey = "VK_ACCESS_TOKEN";
	public static final long GI_GROUP_ID = 19290941;
	public static final long GI_GAMES_GROUP_ID = 49906253;
	
}
