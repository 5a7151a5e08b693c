/*
 * Dialog button handler that only dismisses the dialog; no file is touched and the browser is not
 * refreshed.
 */
package com.draneren.javelin;

import android.content.DialogInterface;

/**
 * Closes the delete dialog, leaving everything as it was.
 */
public class DeleteCancelListener implements DialogInterface.OnClickListener {
	public DeleteCancelListener(FileBrowserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
