/*
 * Reads every value from the entry element on each call, so nothing is cached; absent attributes
 * come back as empty strings, as DOM getAttribute returns them.
 */
package com.draneren.javelin;

import org.w3c.dom.Element;

import java.io.File;

/**
 * One entry of a catalog: a sub-catalog folder (kind 0) or a document, read from an
 * &lt;entry&gt; element of the catalog file. Names are relative to the catalog's folder.
 */
public class CatalogInfo {
	private final Element entry;
	private final String folder;

	CatalogInfo(Element entry, String folder) {
		this.entry = entry;
		this.folder = folder;
	}

	/**
	 * An absent or non-numeric kind attribute throws NumberFormatException.
	 */
	public int getKind() {
		return Integer.parseInt(entry.getAttribute("kind"));
	}

	/** The sub-catalog's folder (kind 0), or null when the entry names none. */
	public String getPath() {
		String path = entry.getAttribute("folder");
		// With folder "/sd/books" and folder attribute "law" this gives "/sd/books/law".
		return path.length() == 0 ? null : folder + "/" + path;
	}

	public String getFileName() {
		return entry.getAttribute("file");
	}

	/** Where the document is downloaded from. */
	public String getSourceUrl() {
		// Empty when the entry has no source attribute.
		return entry.getAttribute("source");
	}

	/** Where the thumbnail is downloaded from. */
	public String getThumbUrl() {
		return entry.getAttribute("thumbSource");
	}

	public String getThumbName() {
		return entry.getAttribute("thumb");
	}

	/** The thumbnail's file when it is in the catalog's folder, else null. */
	public String getIconPath() {
		File icon = new File(folder, getThumbName());
		// An empty thumb name gives null before the file check; with thumb "a.png" the result is
		// the absolute path of folder/a.png, but only if that is a regular file.
		return getThumbName().length() > 0 && icon.isFile() ? icon.getAbsolutePath() : null;
	}

	public String getTitle() {
		return entry.getAttribute("title");
	}

	public String getSubtitle() {
		return entry.getAttribute("subtitle");
	}

	public String getAuthors() {
		return entry.getAttribute("authors");
	}

	public String getEdition() {
		return entry.getAttribute("edition");
	}

	public String getPublisher() {
		return entry.getAttribute("publisher");
	}

	public String getYear() {
		return entry.getAttribute("year");
	}

	public String getIsbn() {
		return entry.getAttribute("isbn");
	}
}
