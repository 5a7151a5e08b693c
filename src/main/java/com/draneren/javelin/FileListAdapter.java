/*
 * Reads the browser's entries list and currentDir directly on every call, so the activity must
 * call notifyDataSetChanged after it changes them.
 */
package com.draneren.javelin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fennotia.javelin.JavelinFiles;

import java.io.File;

/**
 * The browser's grid over its entries: the parent folder (as ".."), folders, PDF and DRMZ files.
 * An item's id is its position.
 */
public class FileListAdapter extends BaseAdapter {
	private final FileBrowserActivity activity;

	public FileListAdapter(FileBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.entries.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		File file = (File) getItem(position);
		// The entry equal to currentDir's parent is shown as ".."; every other item shows its own
		// file name.
		String name = file.equals(activity.currentDir.getParentFile()) ? ".." : file.getName();
		int icon = R.drawable.icon_folder;
		if (!file.isDirectory()) {
			// The extension match ignores case; any non-folder that is not .pdf gets the DRMZ
			// icon.
			icon = JavelinFiles.getFileExtension(name).equalsIgnoreCase("pdf") ? R.drawable.icon_pdf : R.drawable.icon_drmz;
		}
		return new SelectableItemView(activity, name, activity.getResources().getDrawable(icon, null));
	}
}
