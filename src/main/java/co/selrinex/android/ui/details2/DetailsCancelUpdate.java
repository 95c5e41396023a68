/*
 * Transition action that abandons an edit. It puts the stored entity's title and description back
 * into the text fields and discards temporary attachment files and edit-session data. It then
 * tells the listener the update was cancelled and switches the UI back out of edit mode.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.util.StateMachine.Transition;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment.DetailsListener;

class DetailsCancelUpdate extends Transition {
    final AbstractEntityDetailsFragment fragment;

    DetailsCancelUpdate(AbstractEntityDetailsFragment fragment,
                        String event, String fromState, String toState) {
        super(event, fromState, toState);
        this.fragment = fragment;
    }

    @Override
    public void onBeforeTransition() {
        super.onBeforeTransition();

        // With no loaded entity there is nothing to restore, so the fields keep whatever text they
        // currently hold.
        if (fragment.entity != null) {
            // Restore previous entity data
            fragment.titleLayout.setText(fragment.entity.getTitle());
            fragment.descriptionLayout.setText(fragment.entity.getDescription());
        }
    }

    @Override
    public void onTransition() {
        // Delete temporary files if any
        AttachmentStorage.deleteTmpFiles();

        // These fields are cleared before onEditRestored and updateEditMode run, so those calls
        // see the edit-session fields already null.
        fragment.removedAttachmentIds = null;
        fragment.removedLabelIds = null;
        fragment.editableEntity = null;
        fragment.onEditRestored();

        DetailsListener listener = fragment.getDetailsListener();
        if (listener != null) {
            listener.onStateChanged(
                    fragment.getEntityType(),
                    fragment.getEntityId(),
                    DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_CANCEL_UPDATE);
        }

        // Restore non-edit state
        fragment.updateEditMode(false, true);
    }
}
