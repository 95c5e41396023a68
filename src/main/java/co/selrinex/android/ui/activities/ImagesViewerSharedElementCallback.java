/*
 * Sets the shared image of the viewer's return transition when the user has swiped to another page
 * before closing.
 */
package co.selrinex.android.ui.activities;

import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.ui.adapter.CachedFragmentPagerAdapter;
import co.selrinex.android.ui.details.AttachmentImageFragment;

import java.util.List;
import java.util.Map;

/**
 * When the viewer closes on another page than it opened, the image shared back is the one of the
 * current page.
 */
@TargetApi(21)
class ImagesViewerSharedElementCallback extends SharedElementCallback {
	final ImagesViewerActivity activity;

	ImagesViewerSharedElementCallback(ImagesViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
		// Outside this case, the names and views the framework proposed are left unchanged.
		if (activity.finishingAfterTransition && activity.currentPosition != activity.startPosition) {
			CachedFragmentPagerAdapter adapter = (CachedFragmentPagerAdapter) activity.viewPager.getAdapter();
			AttachmentImageFragment fragment = (AttachmentImageFragment) adapter.getCachedFragment(activity.currentPosition);
			// A page the adapter has not cached, or one without a transition view, yields no view.
			View view = fragment != null ? fragment.getTransitionView() : null;
			String name = activity.getString(R.string.image_attachment_transition);
			// Both are cleared first, so with no view nothing is shared, rather than the image of
			// the start page.
			names.clear();
			sharedElements.clear();
			if (view != null) {
				names.add(name);
				sharedElements.put(name, view);
			}
		}
	}
}
