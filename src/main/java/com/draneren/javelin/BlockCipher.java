/*
 * decodeHeader parses and checks the header into a DocumentData. decrypt uses that header to find
 * where the body starts, stores the given key as the shared currentKey and XORs the body from
 * offset 0. decode keeps using that static key, so any later call works with whichever document
 * was decrypted last.
 */
package com.draneren.javelin;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the DRMZ format: the magic "DRMZ", then, big-endian as DataOutputStream writes them,
 * int headerLength, int docId, UTF id, UTF fileName, short key length and the key bytes, int
 * maxOpenCount, maxPrintCount, maxPageCount, validFrom, validTo, openCounter, pageCounter,
 * printCounter; zero bytes fill the header up to headerLength. The PDF follows, each byte XORed
 * with the key byte at its position in the body modulo the key length.
 */
public class BlockCipher {
	private static final byte[] MAGIC = { 'D', 'R', 'M', 'Z' };

	/** The key of the document last decrypted, which decode writes with. */
	private static byte[] currentKey = null;

	/** Fills data from the header in buffer: 0 for a valid header, 1 without the magic, 2 for a damaged one. */
	public static int decodeHeader(byte[] buffer, DocumentData data) {
		// Anything shorter than four bytes, or not starting with the magic, returns 1 before any
		// field is touched.
		if (buffer == null || buffer.length < MAGIC.length || !Arrays.equals(Arrays.copyOf(buffer, MAGIC.length), MAGIC)) {
			return 1;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer, MAGIC.length, buffer.length - MAGIC.length));
			data.headerLength = in.readInt();
			data.docId = in.readInt();
			data.id = in.readUTF();
			data.fileName = in.readUTF();
			// A negative short makes the array size fail with a RuntimeException, and a short
			// buffer throws an EOFException; both give 2 and leave data partly filled.
			data.key = new byte[in.readShort()];
			in.readFully(data.key);
			data.maxOpenCount = in.readInt();
			data.maxPrintCount = in.readInt();
			data.maxPageCount = in.readInt();
			data.validFrom = in.readInt();
			data.validTo = in.readInt();
			data.openCounter = in.readInt();
			data.pageCounter = in.readInt();
			data.printCounter = in.readInt();
			// This is the buffer position after the last counter, magic included, so headerLength
			// counts from the file's first byte; a stated length that ends before the fields do
			// marks the header as damaged.
			int read = buffer.length - in.available();
			return data.key.length > 0 && data.headerLength >= read ? 0 : 2;
		} catch (IOException | RuntimeException e) {
			return 2;
		}
	}

	/** The plain PDF after the header of file, decrypted with key, or null when file is no DRMZ. */
	public static MemoryStream decrypt(Context context, byte[] file, byte[] key) {
		DocumentData header = new DocumentData();
		if (key == null || key.length == 0 || decodeHeader(file, header) != 0 || header.headerLength > file.length) {
			return null;
		}
		currentKey = key;
		byte[] body = Arrays.copyOfRange(file, header.headerLength, file.length);
		return new MemoryStream(decode(body, 0));
	}

	/**
	 * Encrypts or decrypts (the same transform) data that starts at offset in a document's body,
	 * with the key of the document last decrypted; null before any.
	 */
	public static byte[] decode(byte[] data, int offset) {
		if (currentKey == null) {
			return null;
		}
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The offset keeps the key phase of a slice: with a three-byte key and offset 5,
			// data[0] uses key[2].
			out[i] = (byte) (data[i] ^ currentKey[(offset + i) % currentKey.length]);
		}
		return out;
	}
}
