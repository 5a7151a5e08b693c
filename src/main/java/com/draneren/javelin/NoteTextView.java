/*
 * A TextView that also carries one AnnotationItem, null until setNote stores it; the three
 * constructors pass straight to TextView, so the view can be built in code or inflated from layout
 * XML.
 */
package com.draneren.javelin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoteTextView extends TextView {
	private AnnotationItem note = null;

	public NoteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteTextView(Context context) {
		super(context);
	}
	
	public AnnotationItem getNote() {
		return note;
	}
	
	public void setNote(AnnotationItem note) {
		this.note = note;
	}
}
