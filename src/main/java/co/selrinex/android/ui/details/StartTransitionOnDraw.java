/*
 * Pre-draw hook that resumes the activity's postponed enter transition once the image view is
 * about to draw, after measure and layout.
 */
package co.selrinex.android.ui.details;

import android.os.Build;
import android.view.ViewTreeObserver;

class StartTransitionOnDraw implements ViewTreeObserver.OnPreDrawListener {
    final AttachmentImageFragment fragment;

    StartTransitionOnDraw(AttachmentImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        // Start the transition once all views have been
        // measured and laid out
        fragment.imageView.getViewTreeObserver().removeOnPreDrawListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (fragment.getActivity()).startPostponedEnterTransition();
        }
        // Returning true lets this frame draw as normal.
        return true;
    }
}
