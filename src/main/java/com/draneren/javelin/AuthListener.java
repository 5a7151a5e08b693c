/*
 * Callbacks for one authorisation request; AuthTask calls onAuthResult on the main thread once per
 * execute.
 */
package com.draneren.javelin;

/**
 * Told how an AuthTask goes. onAuthResult's error is empty only when the licence service accepted
 * the code.
 */
public interface AuthListener {
	void onProgress(long current, long total);

	void onAuthResult(String result, String hash, String error);

	boolean onAdjust(float userParams);
}
