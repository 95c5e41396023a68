package co.selrinex.android.ui.activities;

import co.selrinex.android.R;

/**
 * The app's settings, opened from the drawer's SETTINGS section.
 */
public class MainSettingsActivity extends BaseActivity {

	@Override
	protected int getPreferencesResId() {
		return R.xml.preferences;
	}
}
