/*
 * Stand-in for the PDF SDK's document class (com.radaee.pdf, a third-party SDK that no registry
 * serves): only the members the app calls, handing the work on to Apache PDFBox.
 */
package com.radaee.pdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;

public class Document {
	private PDDocument doc = null;

	/** Opens the PDF file at path: 0 when opened, 2 for a wrong password, 3 when it is no PDF. */
	public int a(String path, String password) {
		try {
			return open(Loader.loadPDF(new File(path), password));
		} catch (InvalidPasswordException e) {
			return 2;
		} catch (IOException e) {
			return 3;
		}
	}

	/** Opens the PDF held in stream, read from its start; the results are those of a(String, String). */
	public int a(b stream, String password) {
		byte[] bytes = new byte[stream.get_size()];
		stream.seek(0);
		int length = stream.read(bytes);
		stream.seek(0);
		try {
			return open(Loader.loadPDF(java.util.Arrays.copyOf(bytes, length), password));
		} catch (InvalidPasswordException e) {
			return 2;
		} catch (IOException e) {
			return 3;
		}
	}

	private int open(PDDocument loaded) {
		a();
		doc = loaded;
		return 0;
	}

	/** Closes the document. */
	public void a() {
		if (doc != null) {
			try {
				doc.close();
			} catch (IOException e) {
			}
			doc = null;
		}
	}

	/** The raw info entry of that tag ("Title", "CreationDate", ...), or "" when there is none. */
	public String a(String tag) {
		String value = doc == null ? null : doc.getDocumentInformation().getCustomMetadataValue(tag);
		return value == null ? "" : value;
	}

	/** The page count. */
	public int b() {
		return doc == null ? 0 : doc.getNumberOfPages();
	}
}
