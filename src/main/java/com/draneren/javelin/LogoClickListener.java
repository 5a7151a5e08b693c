/*
 * Starts an ACTION_VIEW intent for the address JavelinGlobal.getWebsite gives; with no app to
 * handle it, startActivity throws ActivityNotFoundException, which nothing here catches.
 */
package com.draneren.javelin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fennotia.javelin.JavelinGlobal;

/**
 * Opens the website in the browser when the logo is tapped.
 */
public class LogoClickListener implements View.OnClickListener {
	private final Activity activity;

	public LogoClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JavelinGlobal.getWebsite())));
	}
}
