/*
 * Transition whose only work is to call the owner's onEditStarted hook while switching states; it
 * does nothing after the switch.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.util.StateMachine;

class DismissAction extends StateMachine.Transition {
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
