/*
 * Shows the recent-documents list from JavelinGlobal in a ListView through a DocumentListAdapter,
 * with row text placed by the textView_large id. Item clicks go to a DocumentClickListener built
 * with this activity, and the options menu comes from the multi_doc resource.
 */
package com.draneren.javelin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import fennotia.javelin.JavelinGlobal;

public class MultiDocActivity extends Activity implements View.OnClickListener {
	private DocumentListAdapter adapter = null;
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_doc);
		ListView list = (ListView)findViewById(R.id.listView_docs);
		adapter = new DocumentListAdapter(this, R.id.textView_large, JavelinGlobal.getRecentList());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new DocumentClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.multi_doc, menu);
		return true;
	}
	
}
