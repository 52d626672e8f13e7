/*
 * Level-up event that checks its level when it is built and forwards it to Dev2DevWrapper.levelUp
 * on send.
 */
package com.elravo.thetribezcastlez.analytics.d2d.events;

import com.elravo.thetribezcastlez.analytics.d2d.Dev2DevEvent;
import com.elravo.thetribezcastlez.analytics.d2d.Dev2DevWrapper;

public class LevelUp implements Dev2DevEvent
{
	private static final int MIN_LEVEL = 1, MAX_LEVEL = 200;
	private int level = -1;
	
	public LevelUp(int lvl) {		
		// Bounds are inclusive: 1 and 200 pass, while 0 or 201 throw before the level is stored.
		if (lvl < MIN_LEVEL || lvl > MAX_LEVEL)
			throw new IllegalArgumentException(String.format("level should be in range [%d, %d]: ", MIN_LEVEL, MAX_LEVEL));
		
		level = lvl;
	}
	
	public String toString() {
		return String.format("LevelUp: %d", level);
	}
	
	public void send() {
		Dev2DevWrapper.levelUp(level);
	}
}
