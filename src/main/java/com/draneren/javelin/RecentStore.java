/*
 * Loads the file once, in the constructor, and keeps the list in memory; add changes only memory
 * until save rewrites the whole file, one path per line.
 */
package com.draneren.javelin;

import fennotia.javelin.JavelinFiles;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The recent documents, newest first and without repeats, one path a line in a file of the
 * documents folder.
 */
public class RecentStore {
	private final File file;
	private final List<String> list = new ArrayList<>();

	public RecentStore(String name) {
		file = new File(JavelinFiles.getDocumentsPath(), name);
		try {
			if (file.exists()) {
				list.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// A read failure leaves the list empty.
			e.printStackTrace();
		}
	}

	/** Puts path first, dropping an earlier entry of it. */
	public void add(String path) {
		// Moves an existing path to the front: adding b to [a, b, c] gives [b, a, c].
		list.remove(path);
		list.add(0, path);
	}

	public void save() {
		try {
			Files.write(file.toPath(), list, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public List getList() {
		return list;
	}

	/** The first entry that names docId, or null. */
	public String find(String docId) {
		for (String path : list) {
			// This is a substring match: docId "12" also matches ".../123.drmz", and the newest
			// matching path wins.
			if (path.contains(docId)) {
				return path;
			}
		}
		return null;
	}
}
