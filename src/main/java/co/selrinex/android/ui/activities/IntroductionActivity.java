/*
 * First-run introduction: a pager of pages with a bottom caption that follows the selected page,
 * and a start action that records EULA acceptance and opens the main activity. Another activity
 * calls startIfFirstRun, which launches this screen and finishes the caller when the stored
 * accepted version is below 1. onCreate loads the captions from a string array, wires the bottom
 * layout and the pager to this activity, and shows the first caption. Crash-report custom data
 * records when the screen is created and destroyed.
 */
package co.selrinex.android.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import co.selrinex.android.R;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.layouts.IntroductionBottomLayout;
import co.selrinex.android.ui.viewpager.IntroductionViewPager;

import org.acra.ACRA;

public class IntroductionActivity extends AppCompatActivity 
		implements IntroductionBottomLayout.StartListener, 
		ViewPager.OnPageChangeListener {
	
	private final String className = IntroductionActivity.class.getName(); 	
	private String[] pageCaptions = null; 
	
	private IntroductionBottomLayout bottomLayout = null;
	private IntroductionViewPager viewPager = null; 
	
	public static void startIfFirstRun(FragmentActivity activity) {
		AppPreferences prefs = AppPreferences.getInstance();		
		int version = prefs.getEulaAcceptedVersion();		
		// Since -1 is also below 1, the test is true for any version under 1, including the unset
		// value -1.
		if ((version == -1) || (version < 1)) {
			Intent intent = new Intent(activity, IntroductionActivity.class);
			activity.startActivity(intent);
			// The caller is finished, so going back from the introduction does not return to it.
			activity.finish();
		}
	}	

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Captions are indexed by page, so the array needs at least as many entries as there are
		// pages.
		bottomLayout.setCaption(pageCaptions[position]);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		ACRA.getErrorReporter().putCustomData("ACTIVITY", "DESTROY: " + "INTRODUCTION");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ACRA.getErrorReporter().putCustomData("ACTIVITY", "CREATE: " + "INTRODUCTION");
		
		setContentView(R.layout.introduction_layout);
        
		// On Lollipop and later, the window must draw the system-bar backgrounds before the
		// status-bar color can take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow(); 
			
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);		
			window.setStatusBarColor(getResources().getColor(R.color.primary_color_dark));
		}
		
		pageCaptions = getResources().getStringArray(R.array.introduction_pages_strings);
		
		bottomLayout = (IntroductionBottomLayout) findViewById(R.id.introduction_bottom_layout);
		bottomLayout.setListener(this);
		
		viewPager = (IntroductionViewPager) findViewById(R.id.introduction_view_pager);		
		viewPager.setup(getSupportFragmentManager(), this);	
				
		// The first page's caption is set here; onPageSelected covers the selections that follow.
		bottomLayout.setCaption(pageCaptions[0]);
	}		
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {		
		super.onStop();		
	}

	@Override
	public void onStartRequested() {
		AppPreferences prefs = AppPreferences.getInstance();
		// Acceptance is recorded before switching to the main screen.
		prefs.setEulaAcceptedVersion();
		
		Intent intent = new Intent(this, MainActivity.class);
		// Reuses a MainActivity already in the task and clears the activities above it, instead of
		// stacking a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();		
	}
}
