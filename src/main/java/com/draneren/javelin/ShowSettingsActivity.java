/*
 * Shows every entry of the default shared preferences as plain text, one "key: value" line per
 * entry, in a padded TextView built in code rather than from a layout.
 */
package com.draneren.javelin;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the saved settings, one "key: value" line each.
 */
public class ShowSettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.show_settings);
		StringBuilder text = new StringBuilder();
		// Copying the map into a TreeMap sorts the lines by key, because getAll alone gives no
		// defined order.
		for (Map.Entry<String, ?> setting : new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(this).getAll()).entrySet()) {
			text.append(setting.getKey()).append(": ").append(setting.getValue()).append('\n');
		}
		TextView view = new TextView(this);
		view.setPadding(24, 24, 24, 24);
		view.setText(text);
		setContentView(view);
	}
}
