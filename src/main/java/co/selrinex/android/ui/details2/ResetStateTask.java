/*
 * Resets a details fragment's pending FSM state to STATE_INVALID but leaves STATE_ADD_ATTACHMENT
 * in place, then calls its onEditStarted().
 */
package co.selrinex.android.ui.details2;

class ResetStateTask implements Runnable {
    final AbstractEntityDetailsFragment owner;

    ResetStateTask(AbstractEntityDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.pendingFsmState !=
            AbstractEntityDetailsFragment.FsmState.STATE_ADD_ATTACHMENT)
            owner.pendingFsmState = AbstractEntityDetailsFragment.FsmState.STATE_INVALID;

        owner.onEditStarted();
    }
}
