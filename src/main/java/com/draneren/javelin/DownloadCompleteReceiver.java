/*
 * Filters completion broadcasts down to the ids JavelinGlobal registered, then reads the finished
 * row from DownloadManager. Only when the status is successful does it pass the local file path to
 * finishDownload.
 */
package com.draneren.javelin;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import fennotia.javelin.JavelinGlobal;

/**
 * Handles a finished download that this app queued: shows its status and hands a successful
 * download's file to the browser.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
	private final FileBrowserActivity activity;

	public DownloadCompleteReceiver(FileBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 stands for a broadcast without a download id.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (!JavelinGlobal.isRegisteredDownload(id)) {
			return;
		}
		DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		// An empty cursor shows nothing, but the cursor is still closed and the id still
		// unregistered.
		if (cursor.moveToFirst()) {
			Toast.makeText(activity, activity.describeDownloadStatus(cursor), Toast.LENGTH_LONG).show();
			if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				// COLUMN_LOCAL_URI holds a file URI; getPath turns it into the plain path that
				// finishDownload receives.
				activity.finishDownload(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
			}
		}
		cursor.close();
		JavelinGlobal.unregisterDownload(id);
	}
}
