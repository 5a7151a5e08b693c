/*
 * Dispatches on the text of the picked row, so the labels in the options list must match these
 * cases exactly; a label that matches none does nothing. Each case hands src, dst or info to one
 * browser method.
 */
package com.draneren.javelin;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;

/**
 * Carries out the option picked from the item options list that showItemOptions showed.
 */
public class FileOptionsListener implements DialogInterface.OnClickListener {
	private final FileBrowserActivity activity;
	private final CatalogInfo info;
	private final File src;
	/**
	 * Only the Rename option uses dst.
	 */
	private final File dst;

	public FileOptionsListener(FileBrowserActivity activity, CatalogInfo info, File src, File dst) {
		this.activity = activity;
		this.info = info;
		this.src = src;
		this.dst = dst;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog must be an AlertDialog built with an item list, or the cast or the
		// getListView result fails.
		String option = String.valueOf(((AlertDialog) dialog).getListView().getItemAtPosition(which));
		switch (option) {
		case "Info":
			activity.openDocument(src, info);
			break;
		case "Download":
		case "Update file":
			activity.downloadCatalogItem(info);
			break;
		case "Download thumbnail":
			activity.downloadThumbnail(info);
			break;
		case "Rename":
			activity.showRenameDialog(src, dst);
			break;
		case "Delete":
			activity.confirmDelete(src);
			break;
		case "Move to catalog":
			activity.startScan(src);
			break;
		}
	}
}
