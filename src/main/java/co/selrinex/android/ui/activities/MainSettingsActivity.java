package co.selrinex.android.ui.activities;

import android.os.Bundle;

import co.selrinex.android.R;

/**
 * The app's settings, opened from the drawer's SETTINGS section, with the lists' sort orders
 * below them.
 */
public class MainSettingsActivity extends BaseActivity {

	@Override
	protected int getPreferencesResId() {
		return R.xml.preferences;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.sort_preferences);
	}
}
