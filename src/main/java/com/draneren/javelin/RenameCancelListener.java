/*
 * Dismisses the dialog on any button click and does nothing else, so no file is renamed and the
 * browser listing is not reloaded.
 */
package com.draneren.javelin;

import android.content.DialogInterface;

/**
 * Closes the rename dialog, leaving everything as it was.
 */
public class RenameCancelListener implements DialogInterface.OnClickListener {
	public RenameCancelListener(FileBrowserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
