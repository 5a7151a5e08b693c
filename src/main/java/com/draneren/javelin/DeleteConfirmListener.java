/*
 * Handles the delete dialog's confirming button: deleteWithXml removes the file given at
 * construction, then refresh reloads the browser so the grid stops showing it.
 */
package com.draneren.javelin;

import android.content.DialogInterface;

import fennotia.javelin.JavelinFiles;

import java.io.File;

/**
 * Deletes the file, with its .xml catalog, once the delete is confirmed.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final FileBrowserActivity activity;
	private final File file;

	public DeleteConfirmListener(FileBrowserActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		JavelinFiles.deleteWithXml(file);
		activity.refresh();
	}
}
