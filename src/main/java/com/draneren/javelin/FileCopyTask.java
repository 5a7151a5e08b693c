/*
 * Extracts entry by entry, on the calling thread, creating folders as needed and overwriting any
 * file already there.
 */
package com.draneren.javelin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder; execute() returns once all is unpacked.
 */
public class FileCopyTask {
	private final String zipPath;
	private final String targetFolder;

	public FileCopyTask(String zipPath, String targetFolder) {
		this.zipPath = zipPath;
		this.targetFolder = targetFolder;
	}

	/** False when the zip could not be read or a file not written. */
	public boolean execute() {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(targetFolder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file can come before its folder's entry, so parents are made here too; if that
				// fails, FileOutputStream throws and execute returns false.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					zip.transferTo(out);
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Files unpacked before the failure stay in the folder.
			return false;
		}
	}
}
