/*
 * Handles the rename dialog's confirm button: it reads and trims the typed name and, if anything
 * remains, renames the source file together with its catalog through JavelinFiles. It then asks
 * the browser activity to reload its listing.
 */
package com.draneren.javelin;

import android.content.DialogInterface;
import android.widget.EditText;

import fennotia.javelin.JavelinFiles;

import java.io.File;

/**
 * Renames the file, with its .xml catalog, to the typed name; an empty name leaves it as it is.
 */
public class RenameConfirmListener implements DialogInterface.OnClickListener {
	private final FileBrowserActivity activity;
	private final EditText input;
	private final File src;

	public RenameConfirmListener(FileBrowserActivity activity, EditText input, File src, File dst) {
		this.activity = activity;
		this.input = input;
		this.src = src;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = input.getText().toString().trim();
		// A name made only of whitespace trims to empty, so neither the rename nor the refresh
		// happens.
		if (name.length() > 0) {
			JavelinFiles.renameWithXml(src, name);
			activity.refresh();
		}
	}
}
