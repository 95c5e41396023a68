/*
 * Keeps the automatic local-storage backup checkbox in step with storage permission and the daily
 * backup alarm. When the preference is switched on, the activity asks for storage permission. If
 * requestStoragePermission returns true, the box is unchecked and the final state is left to
 * onResume, which sets both the checkbox and the stored preference from whether permission is now
 * held. A denied permission result unchecks the box and clears the preference, and switching the
 * preference off cancels the backup alarm. The deferred-check flag and the permission manager's
 * dialog state both survive recreation through the saved-instance bundle.
 */
package co.selrinex.android.ui.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;

import co.selrinex.android.R;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.engine.reminders.RemindersManager;
import co.selrinex.android.storage.BackupRestoreManager;
import co.selrinex.android.storage.PermissionManager;
import co.selrinex.android.ui.dialogs.PermissionRationaleDialog;

public class BackupSettingsActivity extends BaseActivity 
		implements PermissionRationaleDialog.Listener {
	
	/**
	 * Set when the permission outcome must be read on the next onResume; cleared as soon as that
	 * check has run.
	 */
	private boolean tryCheckingOnResume = false;
	
	@Override
	protected void onPreferenceKeyChanged(String key) {
		AppPreferences prefs = AppPreferences.getInstance();
		
		// Only this one key is watched; any other key passes through the loop with no effect.
		String[] preferences = {
				"automatic_backup_local_storage",				
		};				
		
		for (String prefKey : preferences) {		

			if (prefKey.equals(key)) {
			
				// Reads the value that has already been saved, so true here means the box was just
				// checked on.
				if (prefs.isAutomaticBackupLocalStorage()) {
					if (key.equals("automatic_backup_local_storage")) {
						PermissionManager permMgr = PermissionManager.getInstance();
						// A true return leaves the box unchecked until onResume can confirm
						// permission; a false return schedules the daily alarm at once.
						if (permMgr.requestStoragePermission(this, null)) {
							CheckBoxPreference pref = (CheckBoxPreference) findPreference("automatic_backup_local_storage");
							pref.setChecked(false);
							
							tryCheckingOnResume = true;
						} else {
							RemindersManager.INSTANCE.scheduleDailyAlarm(this);
						}
					} 
				} else {
					// Any change to the watched key that leaves the preference off cancels the
					// backup alarm.
					RemindersManager.INSTANCE.cancelBackupAlarm(this);					
				}
				
				break;
			}
		}	
	}
	
	@Override
	public void onSettingsRequested() {
		// When the rationale dialog sends the user toward settings, the permission is read again
		// on the next onResume.
		tryCheckingOnResume = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PermissionManager permMgr = PermissionManager.getInstance();
		// Restores the permission manager's dialog from the bundle before the deferred-check flag
		// is read back below.
		permMgr.restoreDialog(this, savedInstanceState, this);		
		
		if (savedInstanceState != null) {
			tryCheckingOnResume = savedInstanceState.getBoolean("TRY_CHECKING_BACKUP_LOCAL_STORAGE_ON_RESUME");
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionManager permMgr = PermissionManager.getInstance();
		
		PermissionManager.PermissionResult res = permMgr.handleStoragePermissionResult(this, requestCode, permissions, 
				grantResults, R.string.backup_local_storage_rationale_message, this);
			
		// Only a denial changes state here; every other result leaves the checkbox and preference
		// as they were.
		if (res == PermissionManager.PermissionResult.REQUEST_PERMISSION_RESULT_EXTERNAL_STORAGE_DENIED) {
			AppPreferences prefs = AppPreferences.getInstance();
			prefs.setAutomaticBackupLocalStorage(false);
			
			CheckBoxPreference pref = (CheckBoxPreference) findPreference("automatic_backup_local_storage");
			pref.setChecked(false);			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The checkbox and the stored preference both take the current permission, so the two
		// cannot disagree once this runs.
		if (tryCheckingOnResume) {
			BackupRestoreManager mgr = BackupRestoreManager.getInstance();
			boolean hasPermission = mgr.hasStoragePermission(this);

			CheckBoxPreference pref = (CheckBoxPreference) findPreference("automatic_backup_local_storage");
			pref.setChecked(hasPermission);
						
			AppPreferences prefs = AppPreferences.getInstance();
			prefs.setAutomaticBackupLocalStorage(hasPermission);
				
			tryCheckingOnResume = false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		PermissionManager.getInstance().saveDialogState(outState);
		
		// Uses the same key that onCreate reads back after recreation.
		outState.putBoolean("TRY_CHECKING_BACKUP_LOCAL_STORAGE_ON_RESUME", tryCheckingOnResume);
	}
	
	@Override
	protected int getPreferencesResId() {
		return R.xml.backup_preferences;
	}
}
