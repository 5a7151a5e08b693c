/*
 * Copies the tapped saved-address item into the activity's txUrl field, looked up again on every
 * tap; String.valueOf turns the item into text, so a null item becomes "null".
 */
package com.draneren.javelin;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * Puts the saved address picked from the list into the address field as it was saved; submitting
 * it keeps its escapes, so it gives the saved address again.
 */
public class AddressClickListener implements AdapterView.OnItemClickListener {
	private final DownloadFileActivity activity;

	public AddressClickListener(DownloadFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((EditText) activity.findViewById(R.id.txUrl)).setText(String.valueOf(parent.getItemAtPosition(position)));
	}
}
