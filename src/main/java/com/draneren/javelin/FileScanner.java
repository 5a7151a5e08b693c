/*
 * start fills the folder list and must run before scan, which only offers what was collected;
 * calling start again clears the list and collects anew. The pick dialog hands the chosen absolute
 * path, or the text "cancelled", to the listener.
 */
package com.draneren.javelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the catalog folders (folders with a .xml catalog beside them) under a root folder and
 * offers them in a pick dialog, telling the listener the folder picked or that none was.
 */
public class FileScanner {
	private final Activity activity;
	private final String root;
	private final FolderPickListener listener;
	/**
	 * When false, only the root's direct children are searched.
	 */
	private boolean recursive = false;
	private final List<String> folders = new ArrayList<>();

	public FileScanner(Activity activity, String root, FolderPickListener listener) {
		this.activity = activity;
		this.root = root;
		this.listener = listener;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	/** Collects the catalog folders under the root. */
	public void start() {
		folders.clear();
		collect(new File(root));
	}

	private void collect(File dir) {
		// Null for an unreadable path or for a non-folder, which is then skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory() && new File(file.getPath() + ".xml").exists()) {
				folders.add(file.getAbsolutePath());
			}
			// With recursion on, catalog folders are searched too, so nested catalogs are found.
			if (file.isDirectory() && recursive) {
				collect(file);
			}
		}
	}

	/** Offers the collected folders but the one the item is in (excluded). */
	public void scan(String excluded) {
		// Works on a copy, so the excluded folder stays collected for later scans; an excluded
		// path that is not in the list changes nothing.
		final List<String> choices = new ArrayList<>(folders);
		choices.remove(new File(excluded).getAbsolutePath());
		String[] names = new String[choices.size()];
		for (int i = 0; i < names.length; i++) {
			// Shows paths relative to the root: root "/sd" and folder "/sd/books" give "/books".
			names[i] = choices.get(i).substring(root.length());
		}
		new AlertDialog.Builder(activity)
			.setTitle(R.string.catalog)
			.setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onFolderPicked(choices.get(which));
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onFolderCancelled("cancelled");
				}
			})
			.show();
	}
}
