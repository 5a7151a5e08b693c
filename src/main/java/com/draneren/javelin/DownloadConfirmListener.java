/*
 * Holds the catalog entry chosen when the dialog was built and, on the confirming button, asks the
 * browser to download it through downloadCatalogItem.
 */
package com.draneren.javelin;

import android.content.DialogInterface;

/**
 * Starts the download of a catalog entry's document once it is confirmed.
 */
public class DownloadConfirmListener implements DialogInterface.OnClickListener {
	private final FileBrowserActivity activity;
	private final CatalogInfo item;

	public DownloadConfirmListener(FileBrowserActivity activity, CatalogInfo item, OperationListener listener) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.downloadCatalogItem(item);
	}
}
