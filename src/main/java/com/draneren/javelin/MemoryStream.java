/*
 * Growable in-memory byte buffer with one cursor shared by read, write, writeBytes, seek and tell;
 * writes past the end enlarge the array. save writes the bytes before the cursor to a file.
 * saveDRMZ rewrites a file as its existing header followed by the buffer, passed chunk by chunk
 * through BlockCipher.decode. After close, writes return 0 and get_size returns 0.
 */
package com.draneren.javelin;

import fennotia.javelin.JavelinFiles;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class MemoryStream implements com.radaee.pdf.b {
	private byte[] data = null;
	private int position = 0;
	private int bytesWritten = 0;
	
	public MemoryStream(int growSize) {
		data = new byte[growSize];
	}
	
	/**
	 * Wraps the given array as is with the cursor at 0, so save writes nothing until the cursor is
	 * moved.
	 */
	public MemoryStream(byte[] bytes) {
		data = bytes;
	}
	
	public void close() {
		data = null;
		position = 0;
		System.runFinalization();		
		Runtime.getRuntime().gc();
		System.gc();
	}
	
	/**
	 * Reports the array's capacity, not the bytes written: after new MemoryStream(4096) and a
	 * 10-byte write, get_size is 4096 while tell is 10.
	 */
	public int get_size() {
		int size = 0;
		if(data == null)
			size = 0;
		else
			size = data.length;
		return size;
	}
	
	/**
	 * Near the end only the remainder is copied: with 10 bytes of data, cursor 8 and a 4-byte
	 * buffer, 2 bytes are copied and 2 returned. A cursor past the end gives a negative length,
	 * arraycopy throws, and 0 is returned.
	 */
	public int read(byte [] buffer) {
		int read = 0;
		if(data != null) {
			try {
				int length = buffer.length;
				if(position + buffer.length > data.length)
					length = data.length-position;
				System.arraycopy(data, position, buffer, 0, length);
				position += length;
				read = length;
			}	
			catch(Exception ex) {
			}
		}
		return read;
	}

	/**
	 * Writes data[0, position), so the cursor must sit at the end of the content; after seek(0)
	 * the file is empty.
	 */
	public boolean save(String path) {
		boolean bRet = false;
		if(data != null) {
			OutputStream stream = null;
			FileOutputStream fstream = null;
			try {
				fstream = new FileOutputStream(path);
				stream = new BufferedOutputStream(fstream);
				stream.write(data, 0, position);
				stream.close();
				bRet = true;
			}
			catch(Exception ex) {
				
			}
			finally {
				try {
					stream.close();
				}
				catch(Exception e) {
					
				}
			}
		}
		return bRet;
	}
	
	public boolean saveDRMZ(String path) {
		boolean bRet = false;
		if(data != null) {
			try {
				DocumentData header = JavelinFiles.readDocumentHeader(path);
				if(header != null) {
					byte[] hdrData = JavelinFiles.readFileBytes(path, header.headerLength);
					if(hdrData != null) {
						File file = new File(path);
						FileOutputStream out = new FileOutputStream(file);												
						out.write(hdrData, 0, header.headerLength);
				
						byte[] buffer = new byte[16384];
						int n;
						this.seek(0);
						// Works in 16384-byte chunks, each encoded at its offset in the body, and stops
						// after a short read or when decode returns null.
						do {
							n = this.read(buffer);
							// The offset passed is the chunk's start in the stream: 40000 bytes
							// give reads of 16384, 16384 and 7232 at offsets 0, 16384 and 32768.
							byte[] decodedBuffer = BlockCipher.decode(Arrays.copyOf(buffer, n), position - n);
							if(decodedBuffer == null) {
								break;
							}
							else
								out.write(decodedBuffer);
						} while(n == 16384);
						out.close();
						bRet = true;					
					}
				}
			}
			catch(Exception ex) {
				
			}
		}
		return bRet;
	}
	
	
	
	public void seek(int pos) {
		position = pos;
	}
	
	public int tell() {
		return position;
	}

	/**
	 * Grows by at least 1024 bytes: with a 1000-byte array, cursor 900 and 200 bytes to write, the
	 * array becomes 2024 bytes long.
	 */
	public int writeBytes(byte[] bytes, int nSize) {
		int written = 0;
		if(data == null)
			written = 0;
		else {
			try {
				if(data.length < position + nSize) {
					int growSize = position + nSize - data.length;
					if(growSize < 1024)
						growSize = 1024;
					data = Arrays.copyOf(data, data.length + growSize);
				}
				System.arraycopy(bytes, 0, data, position, nSize);
				position += nSize;
				bytesWritten += nSize;
				written = nSize;
			}
			catch(Exception ex) {
				written = 0;
			}
		}
		return written;
	}
	
	public boolean writeable() {
		return data != null;
	}
	
	public int write(byte [] buffer) {
		int written = 0;
		if(data == null)
			written = 0;
		else {
			try {
				// Same growth rule as writeBytes but with a 100 KiB minimum, so the same case
				// gives a 103400-byte array.
				if(data.length < position + buffer.length) {
					int growSize = position + buffer.length - data.length;
					if(growSize < 100*1024)
						growSize = 100*1024;
					data = Arrays.copyOf(data, data.length + growSize);
				}
				System.arraycopy(buffer, 0, data, position, buffer.length);
				position += buffer.length;
				bytesWritten += buffer.length;
				written = buffer.length;
			}
			catch(Exception ex) {
				written = 0;
			}
		}

		return written;
	}
}
