/*
 * Starts or refreshes the fragment's data loader, depending on loaderId and pendingFsmState, and
 * then refreshes the options menu. When the loader ID is known and no state is pending, it asks
 * the existing loader to reload. Otherwise it assigns a loader ID if needed, clears a pending
 * LOADING or SHOW state, and calls initLoader with the fragment as callbacks.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.ui.helpers.UiUtils;

class ResolveStateRunnable implements Runnable {
    final AbstractEntityDetailsFragment fragment;

    ResolveStateRunnable(AbstractEntityDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // initiate loading, adjust FSM
        boolean init = true;
        if (fragment.loaderId != -1 && fragment.pendingFsmState == AbstractEntityDetailsFragment.FsmState.STATE_INVALID) {
            androidx.loader.content.Loader loader = fragment.getLoaderManager().getLoader(fragment.loaderId);
            if (loader != null) {
                loader.onContentChanged();
                // Only a loader already present in the LoaderManager skips initLoader; if it is
                // missing, init stays true and a loader is created.
                init = false;
            }
        } else {
            // prepare new loader
            if (fragment.loaderId == -1) {
                fragment.loaderId = fragment.getLayoutResId();
            }
            if (fragment.pendingFsmState == AbstractEntityDetailsFragment.FsmState.STATE_LOADING || fragment.pendingFsmState == AbstractEntityDetailsFragment.FsmState.STATE_SHOW) {
                fragment.pendingFsmState = AbstractEntityDetailsFragment.FsmState.STATE_INVALID;
            }
        }

        if (init) {
            androidx.loader.app.LoaderManager loaderManager = fragment.getLoaderManager();
            loaderManager.initLoader(fragment.loaderId, null, fragment);
        }
        UiUtils.refreshOptionsMenu(fragment.getActivity());
    }
}
