/*
 * Passes the key of each shared-preference change it receives to the fragment's onCustomAction,
 * and stops the fragment's loader when that call returns true. The SharedPreferences argument is
 * ignored.
 */
package co.selrinex.android.ui.details2;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final AbstractEntityDetailsFragment fragment;

    PreferenceChangeListener(AbstractEntityDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (fragment.onCustomAction(key)) {
            fragment.stopLoader();
        }
    }
}
