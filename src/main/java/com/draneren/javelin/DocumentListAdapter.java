/*
 * ArrayAdapter over the given list with the document_item row layout; each item's toString fills
 * the textViewId view.
 */
package com.draneren.javelin;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each recent document's path in the row's text view textViewId.
 */
public class DocumentListAdapter extends ArrayAdapter {
	public DocumentListAdapter(Context context, int textViewId, List documents) {
		super(context, R.layout.document_item, textViewId, documents);
	}
}
