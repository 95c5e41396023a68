package co.selrinex.android.ui.undo;

import co.selrinex.android.util.StateMachine;

/**
 * Transition taken when a confirmation dialog is declined: the operation is dropped.
 */
class ResetTransition extends StateMachine.Transition {

    /** The owning controller */
    final UndoOperationController owner;

    ResetTransition(UndoOperationController owner, String event, String fromState, String toState) {
        super(event, fromState, toState);
        this.owner = owner;
    }

    @Override
    public void onTransition() {
        owner.clearOperationState();
    }
}
