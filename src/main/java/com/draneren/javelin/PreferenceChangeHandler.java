/*
 * Returning true lets Android store the new value; the summary shows it through String.valueOf.
 */
package com.draneren.javelin;

import android.preference.Preference;

/**
 * Shows a preference's new value as its summary and accepts the change.
 */
public class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		preference.setSummary(String.valueOf(newValue));
		return true;
	}
}
