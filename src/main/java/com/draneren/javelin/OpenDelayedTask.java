/*
 * Runs openDrmDocument and closes the progress indicator only when that returns false; after a
 * successful open the indicator is left showing.
 */
package com.draneren.javelin;

import fennotia.javelin.JavelinGlobal;

/**
 * Opens a DRMZ document once the browser has shown its loading message.
 */
public class OpenDelayedTask implements Runnable {
	private final FileBrowserActivity activity;
	private final DocumentData document;

	public OpenDelayedTask(FileBrowserActivity activity, DocumentData document) {
		this.activity = activity;
		this.document = document;
	}

	@Override
	public void run() {
		if (!activity.openDrmDocument(document)) {
			JavelinGlobal.dismissProgress();
		}
	}
}
