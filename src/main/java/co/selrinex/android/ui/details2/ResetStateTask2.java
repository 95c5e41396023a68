/*
 * Refreshes the activity's options menu, then sets the owner's pending state-machine state to
 * invalid.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.ui.helpers.UiUtils;

class ResetStateTask2 implements Runnable {
    final AbstractEntityDetailsFragment owner;

    ResetStateTask2(final AbstractEntityDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UiUtils.refreshOptionsMenu(owner.getActivity());

        owner.pendingFsmState = AbstractEntityDetailsFragment.FsmState.STATE_INVALID;
    }
}
