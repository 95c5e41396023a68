/*
 * Transition action that commits the edit. It copies the title and description fields into
 * editableEntity and normalizes attachment entry IDs. It then runs onEntityLoadedHook when the
 * entity ID is -1L, and onEntityChanged otherwise. After the transition, it tells the details
 * listener the edit is done.
 */
package co.selrinex.android.ui.details2;

import android.widget.EditText;

import co.selrinex.android.model.Attachment;
import co.selrinex.android.util.StateMachine.Transition;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment.DetailsListener;

class SaveEditAction extends Transition {
    final AbstractEntityDetailsFragment fragment;

    SaveEditAction(AbstractEntityDetailsFragment fragment,
                   String event, String fromState, String toState) {
        super(event, fromState, toState);
        this.fragment = fragment;
    }

    @Override
    public void onAfterTransition() {
        DetailsListener listener = fragment.getDetailsListener();
        if (listener != null) {
            listener.onStateChanged(
                    fragment.getEntityType(),
                    fragment.getEntityId(),
                    DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_EDIT_DONE);
        }
    }

    @Override
    public void onTransition() {
        // Both text views are cast to EditText, so the title and description layouts must hold
        // editable fields here.
        EditText title = (EditText) fragment.titleLayout.getTextView();
        EditText description = (EditText) fragment.descriptionLayout.getTextView();

        fragment.editableEntity.setTitle(title.getText().toString());
        fragment.editableEntity.setDescription(description.getText().toString());

        // Normalize IDs: temporary IDs below -1 are reset to -1
        for (Attachment attm : fragment.editableEntity.getAttachments()) {
            // For example, an attachment with entry ID -3 becomes -1, while IDs of -1, 0 and above
            // are kept as they are.
            if (attm.getEntryId() < -1L) {
                attm.setEntryId(-1L);
            }
        }

        if (fragment.getEntityId() == -1L) {
            fragment.onEntityLoadedHook();
        } else {
            fragment.onEntityChanged();
        }
    }
}
