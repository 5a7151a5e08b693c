/*
 * An ImageButton that also carries one OutlineNode, null until setOutline stores it; the three
 * constructors pass straight to ImageButton, so the view can be built in code or inflated from
 * layout XML.
 */
package com.draneren.javelin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class OutlineImageButton extends ImageButton {
	private OutlineNode outline = null;

	public OutlineImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OutlineImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OutlineImageButton(Context context) {
		super(context);
	}
	
	public OutlineNode getOutline() {
		return outline;
	}
	
	public void setOutline(OutlineNode outline) {
		this.outline = outline;
	}

}
