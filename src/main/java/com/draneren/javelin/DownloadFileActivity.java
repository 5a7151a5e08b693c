package com.draneren.javelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class DownloadFileActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * Set in onCreate, before any click can reach submitUrl, which adds to this same set.
	 */
	private Set addresses = null;
	
	private final String addressListKey = "address_list_javelin";
	
	/** Separators and escapes that Uri.encode keeps, so a query, fragment or escape stays as typed. */
	private final String addressChars = ":/?#[]@$&+,;=%";

	
	/**
	 * Returns an empty set when nothing has been saved under addressListKey yet. The set is a copy,
	 * since preferences must not see their own set changed.
	 */
	private Set loadAddresses() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return new HashSet(prefs.getStringSet(addressListKey, new HashSet()));
	}
	
	/**
	 * Replaces the whole stored set with the given one; commit writes synchronously, so the set is
	 * stored before submitUrl finishes the activity.
	 */
	private void saveAddresses(Set addresses) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putStringSet(addressListKey, addresses);
		edit.commit();
	}
	

	
	/**
	 * Returns true only when the string was not already present. The match is exact and
	 * case-sensitive, so differently cased forms of one address are kept as separate entries.
	 */
	private boolean addAddress(String address) {
		boolean status = false;
		if(!addresses.contains(address)) {
			addresses.add(address);
			status = true;
		}
		return status;
	}
	
	private void submitUrl() {
		EditText editText = (EditText)findViewById(R.id.txUrl);
		String urlStr = editText.getText().toString().toLowerCase();
		String encodedUrlStr = "http://" + editText.getText().toString();
		if(!urlStr.startsWith("http://") && !urlStr.startsWith("https://"))
			encodedUrlStr = Uri.encode(encodedUrlStr, addressChars);
		else
			encodedUrlStr = Uri.encode(editText.getText().toString(), addressChars);
		
		Uri uri = Uri.parse(encodedUrlStr);
		Intent intent = new Intent(Intent.ACTION_PICK, uri);
		setResult(RESULT_OK, intent);

		// The encoded form is what gets stored, so the saved entry matches the address returned in
		// the result.
		if(addAddress(encodedUrlStr)) {	
			saveAddresses(addresses);
		}
		finish();
	}
	
	@Override
	public void onClick(View view) {
		submitUrl();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_download_file);
		setTitle(R.string.download_activity_title);
		
		EditText editText = (EditText)findViewById(R.id.txUrl);
		// custom IME action id, handled in onEditorAction
		editText.setImeActionLabel(this.getResources().getString(R.string.go), 5451);
		editText.setOnEditorActionListener(this);
		
        Button btnDownload = (Button)findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(this);
        
        addresses = loadAddresses();
        // The list shows a snapshot of the set in its unordered HashSet order.
        String[] addressList = (String[])addresses.toArray(new String[0]);
        ArrayAdapter<String> addressListAdapter = new ArrayAdapter(this, R.layout.simple_item, addressList);
        final ListView listAddresses = (ListView)findViewById(R.id.listViewAddresses);
        try {
        	listAddresses.setAdapter(addressListAdapter);
        	listAddresses.setOnItemClickListener(new AddressClickListener(this));
        }
        catch(Exception ex) {
        	
        }
        
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_download_file, menu);
		return true;
	}


	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Only the key-down of Enter counts, so one press submits once; any other action returns
		// false and is left to default handling.
		if ((actionId == EditorInfo.IME_ACTION_SEARCH) 
				|| (actionId == EditorInfo.IME_ACTION_DONE) 
				|| (actionId == 5451)
				|| ((event != null) 
					&& (event.getAction() == KeyEvent.ACTION_DOWN) 
					&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			submitUrl();
	        return true;
	    }
	    return false;		
	}

}
