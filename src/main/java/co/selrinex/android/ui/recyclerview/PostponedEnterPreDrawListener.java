/*
 * Acts as a one-shot pre-draw hook. It removes itself, requests a new layout of the details list,
 * and on API 21 and above posts a PostponedEnterRunnable. Returning true lets the current frame
 * draw.
 */
package co.selrinex.android.ui.recyclerview;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.ViewTreeObserver;

class PostponedEnterPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final DetailsRecyclerView recyclerView;
    final Activity activity;

    PostponedEnterPreDrawListener(DetailsRecyclerView recyclerView, Activity activity) {
        this.recyclerView = recyclerView;
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first keeps the hook from running again on every later frame.
        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
        recyclerView.requestLayout();
        if (Build.VERSION.SDK_INT >= 21) {
            // The no-argument Handler is bound to the current thread's looper, so the transition
            // resumes after the current drawing pass.
            new Handler().post(new PostponedEnterRunnable(this));
        }
        return true;
    }
}
