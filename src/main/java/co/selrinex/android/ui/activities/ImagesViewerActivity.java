/*
 * Shows image attachments full screen in a pager, with shared-element transitions to and from the
 * caller. start builds the intent from the title, the URI array and the index of the matching
 * attachment. On Lollipop and later it also pairs the tapped view, and any status-bar or
 * navigation-bar background it finds, for a scene transition. onCreate postpones the enter
 * transition, builds a pager of AttachmentImageFragment pages, and restores the current page after
 * recreation. The share item is shown only when the cached fragment for the current page reports
 * its image loaded, and page changes and image loads both refresh the menu. finishAfterTransition
 * returns the start and current positions to the caller.
 */
package co.selrinex.android.ui.activities;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import co.selrinex.android.R;
import co.selrinex.android.ui.adapter.CachedFragmentPagerAdapter;
import co.selrinex.android.ui.details.AttachmentImageFragment;
import co.selrinex.android.ui.helpers.UiUtils;

import org.acra.ACRA;

public class ImagesViewerActivity extends BaseToolbarActivity 
		implements AttachmentImageFragment.AttachmentListener {
	
	/**
	 * Index of the page in view; it is saved across recreation and used both for sharing and for
	 * the returned result.
	 */
	int currentPosition;
	/**
	 * Index taken from the launching intent; it is -1 when start found no URI equal to the
	 * attachment.
	 */
	int startPosition;
	
	ViewPager viewPager;
	
	/**
	 * Set just before the result is returned and the exit transition begins.
	 */
	boolean finishingAfterTransition;
	
	private String[] uriList;
	
	@Override
	public void finishAfterTransition() {
		finishingAfterTransition = true;
		
		Intent returnIntent = new Intent();
		
		// The caller gets both positions, so it can tell whether the user paged away from the
		// image that opened the viewer.
		returnIntent.putExtra("START_POSITION_EXTRA", startPosition);
		returnIntent.putExtra("CURRENT_POSITION_EXTRA", currentPosition);
		returnIntent.putExtra("ACTIVITY_NAME", ImagesViewerActivity.class.getSimpleName());
		
		setResult(Activity.RESULT_OK, returnIntent);
		
		super.finishAfterTransition();
	}
	
	@Override
	protected boolean hasTranslucentStatus() {
		// The status bar is translucent from KitKat up.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	
	@Override
	protected boolean hasToolbar() {
		return true;
	}
	
	@Override
	protected int getToolbarColor() {
		return ContextCompat.getColor(this, R.color.half_translucent_toolbar);
	}
	
	@Override
	protected int getLayoutResId() {	
		return R.layout.images_viewer_layout;
	}
	
	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("TITLE_EXTRA");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		ACRA.getErrorReporter().putCustomData("ACTIVITY", "CREATE: " + "IMAGES VIEWER");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Transition transition = TransitionInflater.from(this)
		            .inflateTransition(R.transition.move);			
			getWindow().setSharedElementEnterTransition(transition);						
			getWindow().setEnterTransition(null);
			// The enter transition is held back until it is started again, so the shared image
			// does not move before its page is ready.
			postponeEnterTransition();
			sharedElementCallback = new ImagesViewerSharedElementCallback(this);
			setEnterSharedElementCallback(sharedElementCallback);
		}
		
		Intent intent = getIntent();
		
		uriList = intent.getStringArrayExtra("URI_LIST_EXTRA");
		
		// Defaults to -1 when the extra is absent.
		startPosition = intent.getIntExtra("START_POSITION_EXTRA", -1);
		// A fresh launch opens at the start page; after recreation the saved page wins, so
		// rotation keeps the user on the same image.
		if (savedInstanceState == null) {
			currentPosition = startPosition;
		} else {
			currentPosition = savedInstanceState.getInt("CURRENT_POSITION_EXTRA");
		}

		viewPager = (ViewPager) findViewById(R.id.images_view_pager);
		ImagesPagerAdapter adapter = new ImagesPagerAdapter(getSupportFragmentManager());		
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPosition);
		viewPager.addOnPageChangeListener(new ImagesViewerPageChangeListener(this));
		
		animateToolbar(true, 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.images_viewer_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		boolean result;
		if (itemId == R.id.share_image) {
			// Shares the URI of the page currently in view, under the same title shown in the
			// toolbar.
			UiUtils.shareImage(this, getString(R.string.share_with), 
					uriList[currentPosition], 
					getIntent().getStringExtra("TITLE_EXTRA"));
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shareMenuItem = menu.findItem(R.id.share_image);
		
		boolean itemUpdated = false;
		// This can run before onCreate has set the pager; in that case the share item simply stays
		// hidden.
		if (viewPager != null) {
			CachedFragmentPagerAdapter adapter = 
					(CachedFragmentPagerAdapter) viewPager.getAdapter();
			
			if (adapter != null) {
				// No cached fragment exists for a page that has not been created yet, and then the
				// share item is hidden.
				AttachmentImageFragment cached = (AttachmentImageFragment) adapter.getCachedFragment(currentPosition);
				if (cached != null) {
					boolean canShare = cached.isImageLoaded();
					shareMenuItem.setVisible(canShare);	
					
					itemUpdated = true;
				}				
			}
		} 
		
		// The item is hidden whenever no loaded-state check could be made.
		if (!itemUpdated) {
			shareMenuItem.setVisible(false);			
		}
		
		return super.onPrepareOptionsMenu(menu);		
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	// Read back in onCreate to restore the page after recreation.
    	outState.putInt("CURRENT_POSITION_EXTRA", currentPosition);
    }	

	private class ImagesPagerAdapter extends CachedFragmentPagerAdapter {			
		
		public ImagesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {			
			// There is one page per URI.
			return uriList.length;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// A new primary page changes which image would be shared, so the menu is prepared
			// again to recompute the share item.
			UiUtils.refreshOptionsMenu(ImagesViewerActivity.this);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each fragment gets its own index, the start index and its URI.
			return AttachmentImageFragment.newInstance(position, 
					startPosition, uriList[position]);
		}
	}
	
	@Override
	public void setToolbarHidden(boolean isHidden) {
		// Every call flips the toolbar, whatever value isHidden has.
		toggleToolbar();
	}

	@Override
	public void onImageLoaded(boolean loadSuccessful) {
		// The share item follows the load, whatever its result.
		UiUtils.refreshOptionsMenu(this);		
	}	
	
	private SharedElementCallback sharedElementCallback = null;
	
	public static void start(Activity activity, String title, String[] uriList, 
			String attachment, View view) {
		
		Intent intent = new Intent(activity, ImagesViewerActivity.class);
		
		intent.putExtra("TITLE_EXTRA", title);
		intent.putExtra("URI_LIST_EXTRA", uriList);
		
		// The first match wins; when nothing matches, no start extra is set and onCreate reads -1.
		for (int i = 0; i < uriList.length; i++) {
			if (uriList[i].equals(attachment)) {
				intent.putExtra("START_POSITION_EXTRA", i);
				break;
			}
		}
		
		// Without a source view, or before Lollipop, the viewer starts with no shared-element
		// transition.
		if ((view == null) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
			activity.startActivity(intent);			
		} else {
			View statusBar = activity.findViewById(android.R.id.statusBarBackground);
			View navigationBar = activity.findViewById(android.R.id.navigationBarBackground);
			
			Pair<View, String> statusBarPair = null;
			Pair<View, String> navigationBarPair = null;
			
			// One slot for the tapped view, plus one for each bar background found. For example,
			// both bars present gives 3 slots, and the status bar alone gives 2.
			int arraySize = 1;
			
			if (statusBar != null) {
				arraySize += 1;
			}
			
			if (navigationBar != null) {
				arraySize += 1;			
			}
			
			Pair[] pairArray = new Pair[arraySize];
			pairArray[0] = Pair.create(view, 
							activity.getString(R.string.image_attachment_transition));
			
			// Next free slot; the navigation bar takes whichever slot is left after the status
			// bar.
			int pairArrayPos = 1;
			
			if (statusBar != null) {
				// The bar backgrounds are paired under the window's standard transition names, so
				// they match the same backgrounds in the viewer.
				statusBarPair = Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME);
				pairArray[pairArrayPos] = statusBarPair;
				
				pairArrayPos += 1;				
			}
			
			if (navigationBar != null) {
				navigationBarPair = Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME);
				pairArray[pairArrayPos] = navigationBarPair;
			}
			
			ActivityOptionsCompat opts = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, 
					pairArray);
			
			activity.startActivity(intent, opts.toBundle());					
		}
	}
	
	static final String CLASS_NAME = ImagesViewerActivity.class.getName();
}
