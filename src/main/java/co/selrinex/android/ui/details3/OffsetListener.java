/*
 * Passes each undo-bar slide offset from the undo bar to two parts of a MainPanesController: the
 * FAB of its left-pane list fragment, when that fragment exists, and then its details pager.
 */
package co.selrinex.android.ui.details3;

import co.selrinex.android.ui.selection2.FabListFragment;
import co.selrinex.android.ui.undo.UndoBarCoordinatorView;

class OffsetListener implements UndoBarCoordinatorView.UndoBarSlideListener {
    final MainPanesController controller;

    OffsetListener(MainPanesController mainpanescontroller) {
        this.controller = mainpanescontroller;
    }

    @Override
    public void onSlide(float f) {
        // The left fragment can be null; the FAB step is then skipped, but the pager is still told
        // of the offset.
        FabListFragment fablistfragment = this.controller.getLeftDetailsFragment();
        if (fablistfragment != null)
            fablistfragment.setFabTranslation(f);
        this.controller.detailsPager.onUndoBarSlide(f);
    }
}
