/*
 * Ignores the broadcast's extras and always calls openDownloadManager on the browser activity it
 * was built with, whichever notification was clicked.
 */
package com.draneren.javelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the system's download list when a download notification is clicked.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
	private final FileBrowserActivity activity;

	public NotificationClickReceiver(FileBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.openDownloadManager();
	}
}
