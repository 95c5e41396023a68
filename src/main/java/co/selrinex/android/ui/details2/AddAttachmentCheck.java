/*
 * Launches the attachment source stored in the fragment's addAttachmentType once the state machine
 * completes this transition, and backs the machine out of the pending add-attachment state when
 * that launch does not start.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.util.StateMachine.Transition;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment.FsmEvent;

class AddAttachmentCheck extends Transition {
    final AbstractEntityDetailsFragment fragment;

    AddAttachmentCheck(AbstractEntityDetailsFragment fragment,
                       String event, String fromState, String toState) {
        super(event, fromState, toState);
        this.fragment = fragment;
    }

    @Override
    public void onAfterTransition() {
        boolean result;
        // Check pending
        boolean needPendingReset;
        // Each launcher returns false when it could not start, and only then is a reset needed;
        // any other source value leaves the state machine where it is, so nothing is fired.
        switch (fragment.addAttachmentType) {
            case ATTACHMENT_SOURCE_IMAGE_CAMERA:
                result = fragment.captureImage();
                needPendingReset = !result;
                break;

            case ATTACHMENT_SOURCE_IMAGE_GALLERY:
                result = fragment.pickImage();
                needPendingReset = !result;
                break;

            case ATTACHMENT_SOURCE_AUDIO_MIC:
                result = fragment.recordAudio();
                needPendingReset = !result;
                break;

            default:
                needPendingReset = false;
                break;
        }

        if (needPendingReset) {
            fragment.fsm.fireEvent(FsmEvent.EVENT_END_ADD_ATTACHMENT.name());
        }
    }
}
