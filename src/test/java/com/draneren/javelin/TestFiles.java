/*
 * Builds test inputs in memory and writes them into the documents tree. pdf makes PDFBox
 * documents, drmz wraps such bytes behind a 256-byte header with a masked body, and write saves
 * any bytes to disk.
 */
package com.draneren.javelin;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Makes the PDF and DRMZ files that the tests open. */
final class TestFiles {
	static final byte[] KEY = { 120, 95, -96, 24, 56, -51, 19, 87 };

	/**
	 * Pages are blank; the title and a raw CreationDate string go into the information dictionary,
	 * where Document.a(tag) reads custom entries.
	 */
	static byte[] pdf(String title, int pages) throws IOException {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (int i = 0; i < pages; i++) {
				doc.addPage(new PDPage());
			}
			doc.getDocumentInformation().setTitle(title);
			doc.getDocumentInformation().setCustomMetadataValue("CreationDate", "D:20230405060708+02'00'");
			doc.save(out);
			return out.toByteArray();
		}
	}

	/**
	 * Creates missing parent folders, overwrites an existing file, and returns the same File so
	 * callers can keep it.
	 */
	static File write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	/** A DRMZ of the format BlockCipher reads, granting openCount opens. */
	static byte[] drmz(String id, int docId, byte[] pdf, int openCount) throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(header);
		out.writeBytes("DRMZ");
		out.writeInt(256);
		out.writeInt(docId);
		out.writeUTF(id);
		out.writeUTF(id + ".pdf");
		out.writeShort(KEY.length);
		out.write(KEY);
		// openCount is the sixth of these eight ints, which are written in this fixed order.
		int[] ints = { 10, 5, 100, 2017 << 16 | 2 << 8 | 16, 2030 << 16 | 11 << 8 | 30, openCount, 50, 5 };
		for (int value : ints) {
			out.writeInt(value);
		}
		// For id i5b the header is 68 bytes so far (12, then 5 and 9 for the two UTF strings, 10
		// for the key and its length, 32 for the ints), so 188 zero bytes pad it to 256; an id
		// long enough to pass 256 makes the size negative and throws.
		out.write(new byte[256 - header.size()]);
		for (int i = 0; i < pdf.length; i++) {
			// Byte i is XORed with KEY[i mod 8], so applying the same key again gives back the
			// PDF.
			out.write(pdf[i] ^ KEY[i % KEY.length]);
		}
		return header.toByteArray();
	}
}
