/*
 * Transition action that ends an edit session. It deletes temporary attachment files, clears the
 * removed attachment and label IDs and the editable entity, and then calls the fragment's
 * onEditFinished hook.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.util.StateMachine.Transition;

class ResetPendingState extends Transition {
    final AbstractEntityDetailsFragment fragment;

    ResetPendingState(AbstractEntityDetailsFragment fragment,
                      String event, String fromState, String toState) {
        super(event, fromState, toState);
        this.fragment = fragment;
    }

    @Override
    public void onTransition() {
        // Delete temporary files if any
        AttachmentStorage.deleteTmpFiles();

        // These fields are cleared before onEditFinished, so the hook runs with no edit-session
        // data left.
        fragment.removedAttachmentIds = null;
        fragment.removedLabelIds = null;
        fragment.editableEntity = null;
        fragment.onEditFinished();
    }
}
