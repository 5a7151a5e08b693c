/*
 * Plain mutable record with public fields and no checks; decodeHeader fills the header fields, and
 * path, bytes and catalogItem stay null until set.
 */
package com.draneren.javelin;

/**
 * The header of a DRMZ document, as BlockCipher.decodeHeader reads it, and what the browser
 * sets while opening it.
 */
public class DocumentData {
	/**
	 * Byte offset where the encrypted body starts, counted from the file's first byte, magic
	 * included.
	 */
	public int headerLength;
	public int docId;
	/** The key of the document's counters in DatabaseInitializer. */
	public String id;
	public String fileName;
	public byte[] key;
	public int maxOpenCount;
	public int maxPrintCount;
	public int maxPageCount;
	/** Date codes, as JavelinGlobal.decodeDate reads them. */
	public int validFrom;
	public int validTo;
	/** The counts granted once an authorisation code is accepted. */
	public int openCounter;
	public int pageCounter;
	public int printCounter;

	public String path;
	public byte[] bytes;
	public CatalogInfo catalogItem;
}
