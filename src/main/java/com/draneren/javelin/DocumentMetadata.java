/*
 * Plain public fields for the document-info screen; of these, setDocument fills only those it
 * reads from a Document.
 */
package com.draneren.javelin;

import com.radaee.pdf.Document;

/**
 * A PDF's information entries, its file name and size, for the document-info screen.
 */
public class DocumentMetadata {
	public String title;
	public String subject;
	public String author;
	public String creator;
	public String producer;
	public String creationDate;
	public String modificationDate;
	public String fileName;
	public long fileSize;

	/**
	 * Copies the strings doc.a returns for seven information keys; fileName and fileSize are left
	 * as they were.
	 */
	public void setDocument(Document doc) {
		title = doc.a("Title");
		subject = doc.a("Subject");
		author = doc.a("Author");
		creator = doc.a("Creator");
		producer = doc.a("Producer");
		creationDate = doc.a("CreationDate");
		modificationDate = doc.a("ModDate");
	}
}
