/*
 * A TextView that also carries one OutlineNode, null until setOutline stores it; the three
 * constructors pass straight to TextView, so the view can be built in code or inflated from layout
 * XML.
 */
package com.draneren.javelin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutlineTextView extends TextView {
	private OutlineNode outline = null;
	
	public OutlineTextView(Context context) {
		super(context);
	}
	
	public OutlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public OutlineNode getOutline() {
		return outline;
	}
	
	public void setOutline(OutlineNode outline) {
		this.outline = outline;
	}
}
