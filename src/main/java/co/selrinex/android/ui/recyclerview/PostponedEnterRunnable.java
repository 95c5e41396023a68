/*
 * Resumes the owner activity's postponed enter transition and logs the call. It repeats the API 21
 * check that the transition call needs.
 */
package co.selrinex.android.ui.recyclerview;

import android.os.Build;
import android.util.Log;

class PostponedEnterRunnable implements Runnable {
    final PostponedEnterPreDrawListener owner;

    PostponedEnterRunnable(PostponedEnterPreDrawListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= 21) {
            Log.d(DetailsRecyclerView.TAG, "onActivityReenter: startPostponedEnterTransition called");
            owner.activity.startPostponedEnterTransition();
        }
    }
}
