/*
 * Static factory that returns a new VKApiApps on every call.
 */
package com.elravo.thetribezcastlez.vk;

public class VKApiCustom {
	public static VKApiApps apps() {
		return new VKApiApps();
	}
}
