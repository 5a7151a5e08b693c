/*
 * Immutable pair of a label and the page number it points to.
 */
package com.draneren.javelin;

/**
 * A labelled page of the open document.
 */
public class Bookmark {
	public final String label;
	public final int page;

	public Bookmark(String label, int page) {
		this.label = label;
		this.page = page;
	}
}
