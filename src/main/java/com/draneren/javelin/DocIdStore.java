/*
 * Static helpers that serialise one raw Hashtable to a file path and read it back, keeping nothing
 * between calls.
 */
package com.draneren.javelin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * Keeps the map of DRMZ paths to document ids in a file.
 */
public class DocIdStore {
	/** The map saved at path, or null when there is none or it can't be read. */
	public static Hashtable load(String path) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return (Hashtable) in.readObject();
		} catch (Exception e) {
			// A missing file, a damaged one and any other read failure all give null alike.
			return null;
		}
	}

	public static void save(String path, Hashtable map) {
		// Overwrites any map saved earlier at path.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
