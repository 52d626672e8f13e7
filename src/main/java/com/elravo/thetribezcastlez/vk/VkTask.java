/*
 * Pairs a task kind, of which Publish is the only one, with its Properties payload.
 */
package com.elravo.thetribezcastlez.vk;

import java.util.Properties;

public class VkTask {
	enum Type {
		Publish
	}

	public Type type;
	public Properties properties;
	
	VkTask(Type type, Properties properties) {
		this.type = type;
		this.properties = properties;
	}
}
