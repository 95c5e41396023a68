/*
 * Reports that creating a new entity was cancelled by sending the fragment's entity type and ID,
 * with the NEW_CANCELED state, to the details listener, then refreshes the options menu.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment.DetailsListener;
import co.selrinex.android.ui.helpers.UiUtils;

class NewCanceledRunnable implements Runnable {
    final AbstractEntityDetailsFragment fragment;

    NewCanceledRunnable(AbstractEntityDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DetailsListener listener = fragment.getDetailsListener();
        // The listener is optional; when none is attached, only the menu refresh happens.
        if (listener != null) {
            listener.onStateChanged(
                    fragment.getEntityType(),
                    fragment.getEntityId(),
                    DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_NEW_CANCELED);
        }
        UiUtils.refreshOptionsMenu(fragment.getActivity());
    }
}
