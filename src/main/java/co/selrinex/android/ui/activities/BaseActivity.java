/*
 * Base of the settings screens. The subclass names its preference XML, which onCreate inflates.
 * From resume to pause, every change of a preference key is forwarded to the
 * onPreferenceKeyChanged hook, which does nothing unless overridden.
 */
package co.selrinex.android.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from one preference XML. Changes of any key are passed to
 * onPreferenceKeyChanged while the screen is resumed.
 */
public abstract class BaseActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	protected abstract int getPreferencesResId();

	protected void onPreferenceKeyChanged(String key) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(getPreferencesResId());
	}

	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause so no change reaches a paused screen; each resume
		// registers it again.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		onPreferenceKeyChanged(key);
	}
}
