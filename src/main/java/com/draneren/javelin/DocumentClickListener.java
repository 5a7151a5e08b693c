/*
 * Ends the activity with RESULT_OK and an Intent whose "document_file_name" extra is the tapped
 * item as text, so the caller's onActivityResult receives the chosen path; every tap closes the
 * list.
 */
package com.draneren.javelin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the tapped recent document's path as "document_file_name" and closes the list.
 */
public class DocumentClickListener implements AdapterView.OnItemClickListener {
	private final Activity activity;

	public DocumentClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("document_file_name", String.valueOf(parent.getItemAtPosition(position)));
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
