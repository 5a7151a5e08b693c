/*
 * FileScanner passes the absolute folder path, or the text "cancelled".
 */
package com.draneren.javelin;

/**
 * Told which catalog folder FileScanner's pick dialog chose, or that it was cancelled.
 */
public interface FolderPickListener {
	void onFolderPicked(String path);

	void onFolderCancelled(String message);
}
