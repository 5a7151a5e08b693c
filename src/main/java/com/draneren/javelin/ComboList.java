/*
 * A ListView built from XML attributes that owns an ItemModel created along with the list.
 */
package com.draneren.javelin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ComboList extends ListView {
	
	ItemModel items = new ItemModel();
	
	public ComboList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
