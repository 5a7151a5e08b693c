/*
 * Asks the user for an access code for one document and returns the outcome of an AuthTask to
 * whoever started this activity for a result. onCreate takes the document from the application's
 * loader and wires the button and the code field, either of which calls startAuthorisation. That
 * method launches the task and parks it in JavelinGlobal, so a recreated instance can see that a
 * request is still running. When onAuthResult arrives, the values go into the result intent, the
 * parked task is cleared and the activity finishes.
 */
package com.draneren.javelin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import fennotia.javelin.JavelinGlobal;

public class AuthCodeActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, AuthListener {
	
	private JavelinApp app = null;
	private DocumentData license = null;
	/**
	 * Lowercased code of the last attempt. This field, not onAuthResult's authCode parameter,
	 * fills the authorisation_code extra.
	 */
	private String authCode = "";
	
	/**
	 * Requires license to be non-null; onCreate attaches both triggers only in that case.
	 */
	private void startAuthorisation() {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		if (progressBar != null) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}

		EditText authCodeView = (EditText) findViewById(R.id.editTextAuthCode);
		// Lowercasing makes the entry case-insensitive; for example, ABC12x is sent as abc12x.
		authCode = authCodeView.getText().toString().toLowerCase();
		AuthTask authTask = new AuthTask(); 
		authTask.setListener(this);
		
		// Stays "Unknown ver" if the lookup throws. Otherwise it becomes, for example, "JA v.2.3
		// ", whose trailing space separates it from the device summary in the last argument.
		String ver = "Unknown ver";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			ver = "JA v." + pInfo.versionName + " ";
		} catch (Exception e) {
		}
		
		authTask.execute(String.valueOf(license.docId),
				ver,
				"11",
				authCode,
				ver + JavelinGlobal.getDeviceSummary());

		// Publishing the running task globally lets a new instance's onCreate keep the button
		// disabled while the task is pending.
		JavelinGlobal.setCallback(authTask);
		
		Button authButton = (Button) findViewById(R.id.buttonAuthorise);
		// Blocks a second submission from this instance.
		authButton.setEnabled(false);
	}
	
	// Callback methods for asynchronous tasks
	@Override
	public void onProgress(long current, long total) {
	}

	@Override
	public void onAuthResult(String authResult, String errorMsg, String authCode) {
		// Each value goes under a fixed extra key. RESULT_OK is set whatever authResult holds, so
		// the caller reads the extras to tell success from failure.
		Intent intent = new Intent();
		intent.putExtra("authorisation_code", this.authCode);
		intent.putExtra("authorisation_result", authResult);
		intent.putExtra("authorisation_hash", errorMsg);
		intent.putExtra("authorisation_error", authCode);
		AuthCodeActivity.this.setResult(Activity.RESULT_OK, intent);

		// Cleared before finishing, so the next instance starts with the button enabled.
		JavelinGlobal.setCallback((AuthTask) null);

		AuthCodeActivity.this.finish();
	}
	
	@Override
	public boolean onAdjust(float userParams) {
		return false;
	}

	@Override
	public void onClick(View view) {
		startAuthorisation();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_code);
		
		app = (JavelinApp) getApplication();
		this.license = app.getLoader();
		
		Button authButton = (Button) findViewById(R.id.buttonAuthorise);
		// The button starts disabled and is enabled only when no task is parked in JavelinGlobal.
		authButton.setEnabled(false);
		AuthTask authTask = JavelinGlobal.getCallback();
		if (authTask == null) {
			authButton.setEnabled(true);
		}
		// Without a loaded document nothing is wired, so neither the button nor the editor action
		// can reach startAuthorisation.
		if (this.license != null) {
			authButton.setOnClickListener(this);
			TextView textView = (TextView) findViewById(R.id.textFilename);
			if (textView != null) {
				textView.setText(license.fileName);
			}
			textView = (TextView) findViewById(R.id.textDocID);
			if (textView != null) {
				textView.setText("Document ID: " + String.valueOf(license.docId));
			}
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			if (progressBar != null) {
				progressBar.setVisibility(ProgressBar.INVISIBLE);
			}
			EditText authCodeView = (EditText) findViewById(R.id.editTextAuthCode);
			// 3456 is the action id tied to the custom "go" label; onEditorAction accepts the same
			// value.
			authCodeView.setImeActionLabel(getResources().getString(R.string.go), 3456);
			authCodeView.setOnEditorActionListener(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_auth_code, menu);
		return true;
	}

	@Override
	public boolean onEditorAction(TextView view,
			int actionId, KeyEvent event)
	{
		boolean handled = false;
		// Accepts the search and done IME actions, the custom id, or a hardware Enter key-down.
		// Anything else, including Enter's key-up, returns false, so the framework handles it.
		if ((actionId  == EditorInfo.IME_ACTION_SEARCH) ||
				(actionId  == EditorInfo.IME_ACTION_DONE) ||
				(actionId  == 3456) ||
				((event != null) &&
						(event.getAction() == KeyEvent.ACTION_DOWN) &&
						(event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				) {
			startAuthorisation();
			handled = true;
		}
		return handled;
	}

}
