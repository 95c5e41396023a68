/*
 * Transition that rebuilds the owner's entity through prepareEntity(false) and then runs the
 * owner's onEditCleared hook. Once the switch is done, it tells the owner's details listener, if
 * one is set, that the fragment is in the edit state for the owner's entity type and id.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.util.StateMachine;

class CompleteEntityAction extends StateMachine.Transition {
    final AbstractEntityDetailsFragment owner;

    CompleteEntityAction(final AbstractEntityDetailsFragment owner, final String gate, final String prevState, final String nextState) {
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

    @Override
    public void onTransition() {
        owner.prepareEntity(false);

        owner.onEditCleared();
    }
}
