/*
 * Parses a catalog XML file once, when it is built, into CatalogInfo wrappers that keep pointing
 * into the parsed DOM.
 */
package com.draneren.javelin;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import fennotia.javelin.JavelinFiles;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A catalog file: a &lt;catalog source="address it is downloaded from"&gt; root holding
 * &lt;entry&gt; elements. Its entries live in the folder beside it of the same base name.
 */
public class Catalog {
	private final String path;
	/**
	 * getEntries returns this raw vector as it is, so changes made by callers show here.
	 */
	private final Vector entries = new Vector();

	/** Reads the catalog at xmlPath; throws when the file is not one. */
	public Catalog(String xmlPath) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlPath)).getDocumentElement();
		if (!root.getTagName().equals("catalog")) {
			throw new IllegalArgumentException("Not a catalog: " + xmlPath);
		}
		// An absent source attribute gives an empty string, not null.
		path = root.getAttribute("source");
		String folder = JavelinFiles.stripExtension(xmlPath);
		// getElementsByTagName finds entry elements at any depth, in document order, not only the
		// direct children.
		NodeList nodes = root.getElementsByTagName("entry");
		for (int i = 0; i < nodes.getLength(); i++) {
			entries.add(new CatalogInfo((Element) nodes.item(i), folder));
		}
	}

	/** The entries in file order. */
	public Vector getEntries() {
		return entries;
	}

	/** The address the catalog itself is downloaded from. */
	public String getPath() {
		return path;
	}
}
