/*
 * Activity with no screen of its own: it reads an event id from the launching intent, forwards a
 * non-zero id to MainActivity, and then finishes.
 */
package co.selrinex.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import co.selrinex.android.ui.MainActivity;

import org.acra.ACRA;

public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ACRA.getErrorReporter().putCustomData("ACTIVITY", "CREATE: " + "LAUNCHER");
		
		Intent intent = getIntent();
		openEventFromIntent(intent);
	}
	
	private void openEventFromIntent(Intent intent) {
		// A null intent and a missing extra both give 0, which means there is no event to open.
		long eventId = intent != null ? 
				intent.getLongExtra("co.selrinex.android.event_id_intent_key", 0L) : 0L;
		if (eventId != 0L) {
			Intent mainIntent = new Intent(this, MainActivity.class);					
			mainIntent.putExtra("co.selrinex.android.event_id_intent_key", eventId);
			// Brings an existing MainActivity to the top of the task instead of stacking another
			// copy.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mainIntent);
		}
		
		// Runs whether or not an event was forwarded, so this activity never stays open.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		

		ACRA.getErrorReporter().putCustomData("ACTIVITY", "DESTROY: " + "LAUNCHER");
	}
}
