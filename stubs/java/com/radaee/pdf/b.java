/*
 * Stand-in for the PDF SDK's stream interface (com.radaee.pdf, a third-party SDK that no registry
 * serves): the members that Document.a(b, String) reads a document through.
 */
package com.radaee.pdf;

public interface b {
	int get_size();

	int read(byte[] buffer);

	void seek(int pos);

	int tell();
}
