package com.elravo.thetribezcastlez.vk;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.methods.VKApiBase;

/**
 * Only builds requests; callers execute them, for example through VKApiWrapper.
 */
public class VKApiApps extends VKApiBase {

	/**
	 * Returns a VKRequest object for the apps.sendRequest method.
	 * 
	 * @param parameters
	 *            List of parameters passed to the method.
	 */
	public VKRequest sendRequest(VKParameters parameters) {
		return prepareRequest("sendRequest", parameters);
	}

	/**
	 * Returns a VKRequest object for the apps.getFriendsList method.
	 * 
	 * @param parameters
	 *            List of parameters passed to the method.
	 */
	public VKRequest getFriendsList(VKParameters parameters) {
		return prepareRequest("getFriendsList", parameters);
	}

	/**
	 * Group prefix for every request built here, giving names such as apps.getFriendsList.
	 */
	@Override
	protected String getMethodsGroup() {
		return "apps";
	}
}
