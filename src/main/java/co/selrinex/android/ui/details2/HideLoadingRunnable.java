/*
 * Hides the fragment's date row and then calls the fragment's onDetailsHidden hook, in that order.
 */
package co.selrinex.android.ui.details2;

import android.view.View;

class HideLoadingRunnable implements Runnable {
    final AbstractEntityDetailsFragment fragment;

    HideLoadingRunnable(AbstractEntityDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.dateLayout.setVisibility(View.GONE);
        fragment.onDetailsHidden();
    }
}
