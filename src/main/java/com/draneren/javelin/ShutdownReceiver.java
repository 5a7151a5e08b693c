/*
 * When a broadcast arrives, writes the counters store to Doc_DB.bin through DatabaseInitializer
 * and then saves the doc-id map held by JavelinGlobal.
 */
package com.draneren.javelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fennotia.javelin.JavelinGlobal;

/**
 * Saves the counters store and the doc-id map when the device shuts down.
 */
public class ShutdownReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DatabaseInitializer.persist(context.getApplicationContext(), "Doc_DB.bin");
		JavelinGlobal.saveDocIdMap();
	}
}
