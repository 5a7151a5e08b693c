/*
 * Stores in a static field the wall-clock time, in milliseconds, of the last touch call.
 */
package com.draneren.javelin;

/**
 * Notes when the app was last used.
 */
public class SessionTracker {
	/**
	 * Zero until touch is first called.
	 */
	static long lastUse = 0;

	public static void touch() {
		lastUse = System.currentTimeMillis();
	}
}
