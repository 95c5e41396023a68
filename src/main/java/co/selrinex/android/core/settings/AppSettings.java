package co.selrinex.android.core.settings;

import android.preference.PreferenceManager;

import co.selrinex.android.PlanItApplication;

/**
 * Settings written outside the settings screen: here the "confirm_resetting_filter" preference
 * read by AppPreferences.isConfirmResettingFilter. The
 * reset dialog's checked box passes false, and the confirmation is no longer asked.
 */
public class AppSettings {
    private static AppSettings instance;

    public static synchronized AppSettings getInstance() {
        if (instance == null)
            instance = new AppSettings();
        return instance;
    }

    public void setConfirmResettingFilter(boolean confirm) {
        PreferenceManager.getDefaultSharedPreferences(PlanItApplication.getAppContext()).edit()
                .putBoolean("confirm_resetting_filter", confirm).apply();
    }
}
