/*
 * An ImageButton that also carries one Bookmark, null until a caller sets it. A click handler can
 * then read the bookmark from the view it receives.
 */
package com.draneren.javelin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class BookmarkImageButton extends ImageButton {

	private Bookmark bookmark = null;
	
	public BookmarkImageButton(Context context) {
		super(context);
	}

	public BookmarkImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookmarkImageButton(Context context, AttributeSet attrs,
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
