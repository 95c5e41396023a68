package co.selrinex.android.ui.details2;

import co.selrinex.android.model.fsm.Fsm;

/**
 * FSM transition that starts editing during the transition itself.
 */
class DismissAction extends Fsm.Transition2 {
    final AbstractEntityDetailsFragment owner;

    DismissAction(final AbstractEntityDetailsFragment owner, final String gate, final String prevState, final String nextState) {
        super(gate, prevState, nextState);
        this.owner = owner;
    }

    @Override
    public void onTransition() {
        owner.onEditStarted();
    }
}
