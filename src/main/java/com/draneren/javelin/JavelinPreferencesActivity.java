/*
 * On phones, or before Honeycomb, loads the preferences resource as one list and attaches a single
 * shared change listener to each top-level preference. On extra-large screens from Honeycomb on,
 * it reports multi-pane instead. An options-menu item opens ShowSettingsActivity.
 */
package com.draneren.javelin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

public class JavelinPreferencesActivity extends PreferenceActivity {
	/**
	 * Static, so one handler instance serves every preference in every instance of this activity.
	 */
	private static Preference.OnPreferenceChangeListener changeListener = new PreferenceChangeHandler();
	
	private void loadPreferencesForLayout() {
		if(isSinglePane(this)) {
			addPreferencesFromResource(R.xml.preferences);
			for(int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
				getPreferenceScreen().getPreference(i).setOnPreferenceChangeListener(changeListener);
		}
	}
	/**
	 * True for the extra-large size class or any higher masked value; large and smaller screens
	 * give false.
	 */
	private static boolean isLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	private static boolean isSinglePane(Context context) {
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) || (!isLargeScreen(context));
	}

	@Override 
	public void onBuildHeaders(List<Header> target) {
		isSinglePane(this);
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, Menu.NONE, this.getResources().getString(R.string.show_settings));
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * True only on extra-large screens from Honeycomb on, the exact opposite of isSinglePane.
	 */
	@Override
	 public boolean onIsMultiPane() {
		return isLargeScreen(this) && !isSinglePane(this);
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Id 0 matches the item added in onCreateOptionsMenu; any other id returns false so it is
		// handled elsewhere.
		boolean bRet = true;
		switch(menuItem.getItemId()) {
		case 0:
			Intent intent = new Intent(this, ShowSettingsActivity.class);
			startActivity(intent);
			break;
		default:
			bRet = false;
			break;
		}
		return bRet;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		loadPreferencesForLayout();
	}
}
