/*
 * Dialog button handler that only dismisses the dialog; nothing is queued and the browser keeps
 * its state.
 */
package com.draneren.javelin;

import android.content.DialogInterface;

/**
 * Closes the download dialog, leaving everything as it was.
 */
public class DownloadCancelListener implements DialogInterface.OnClickListener {
	public DownloadCancelListener(FileBrowserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
