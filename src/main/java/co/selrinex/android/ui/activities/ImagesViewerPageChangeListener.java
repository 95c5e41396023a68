package co.selrinex.android.ui.activities;

import androidx.viewpager.widget.ViewPager;

import co.selrinex.android.ui.helpers.UiUtils;

/**
 * Keeps the viewer's current position on the page shown, for the share action and the result.
 */
class ImagesViewerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final ImagesViewerActivity activity;

	ImagesViewerPageChangeListener(ImagesViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentPosition = position;
		UiUtils.refreshOptionsMenu(activity);
	}
}
