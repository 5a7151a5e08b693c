/*
 * A TextView that also carries one Bookmark, null until a caller sets it. Code handling the view
 * can then read the bookmark back from it.
 */
package com.draneren.javelin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BookmarkTextView extends TextView {

	private Bookmark bookmark = null;
	
	public BookmarkTextView(Context context) {
		super(context);
	}

	public BookmarkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookmarkTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public Bookmark getBookmark() {
		return bookmark;
	}

	public void setBookmark(Bookmark bookmark) {
		this.bookmark = bookmark;
	}
}
