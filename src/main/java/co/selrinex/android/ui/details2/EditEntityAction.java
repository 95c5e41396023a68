/*
 * Transition that does no work while switching states. Once the switch is done, it reports the
 * edit state for the owner's entity type and id to the owner's details listener, and skips the
 * report when no listener is set.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.util.StateMachine;

class EditEntityAction extends StateMachine.Transition {
    final AbstractEntityDetailsFragment owner;

    EditEntityAction(final AbstractEntityDetailsFragment owner, final String gate, final String prevState, final String nextState) {
        super(gate, prevState, nextState);
        this.owner = owner;
    }

    @Override
    public void onAfterTransition() {
        final AbstractEntityDetailsFragment.DetailsListener listener = owner.getDetailsListener();
        if (listener != null) {
            listener.onStateChanged(owner.getEntityType(), owner.getEntityId(), AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_EDIT);
        }
    }
}
