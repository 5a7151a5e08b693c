/*
 * Holds all counters in one static Hashtable shared by the whole process. getCounters, putCounters
 * and remove change only memory, so their changes last only once persist writes the table out with
 * Java serialisation.
 */
package com.draneren.javelin;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * The counters store: each DRMZ document's DocumentCounters under its id, kept in a file of the
 * app's private folder.
 */
public class DatabaseInitializer {
	private static Hashtable<String, DocumentCounters> counters = new Hashtable<>();

	/** Loads the store from the file name; an empty store when there is none yet. */
	public static void install(Context context, String name) {
		// Resetting first means that a failed or wrongly typed read leaves an empty store, not the
		// one loaded before.
		counters = new Hashtable<>();
		File file = new File(context.getFilesDir(), name);
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				counters = (Hashtable<String, DocumentCounters>) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Saves the store to the file name. */
	public static void persist(Context context, String name) {
		// Rewrites the whole file each time; a write failure is only printed.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
			out.writeObject(counters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null when no counters are stored under id.
	 */
	public static DocumentCounters getCounters(String id) {
		return counters.get(id);
	}

	public static void putCounters(String id, DocumentCounters documentCounters) {
		counters.put(id, documentCounters);
	}

	public static void remove(String id) {
		counters.remove(id);
	}
}
