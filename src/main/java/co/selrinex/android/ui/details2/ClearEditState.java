/*
 * Transition action that lets the fragment run its pre-save hook and then drops the edit-session
 * data: the removed attachment and label IDs and the editable entity copy.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.util.StateMachine.Transition;

class ClearEditState extends Transition {
    final AbstractEntityDetailsFragment fragment;

    ClearEditState(AbstractEntityDetailsFragment fragment,
                   String event, String fromState, String toState) {
        super(event, fromState, toState);
        this.fragment = fragment;
    }

    @Override
    public void onTransition() {
        fragment.onBeforeSave(); // call before state clear

        fragment.removedAttachmentIds = null;
        fragment.removedLabelIds = null;
        fragment.editableEntity = null;
    }
}
