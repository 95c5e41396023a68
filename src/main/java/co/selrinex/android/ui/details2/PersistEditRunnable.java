/*
 * Drives the saving of an edit after the UI leaves edit mode. When attachments need work, it
 * starts an AttachmentsOrganizerFragment behind a progress dialog and returns. A later run that
 * finds the organizer finished defers EVENT_PERSIST_IN_DB, or EVENT_EDIT_ERROR on failure, on
 * STATE_POST_EDIT. The fragment must implement AttachmentsOrganizerFragment.OrganizerCallback,
 * because it is cast to that type.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.model.Attachment;
import co.selrinex.android.storage.AttachmentsOrganizerFragment;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment.FsmEvent;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment.FsmState;
import co.selrinex.android.ui.dialogs.ProgressDialogFragment;
import co.selrinex.android.ui.helpers.UiUtils;

import java.util.ArrayList;
import java.util.List;

class PersistEditRunnable implements Runnable {
    final AbstractEntityDetailsFragment fragment;

    PersistEditRunnable(AbstractEntityDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // update menu options
        UiUtils.refreshOptionsMenu(fragment.getActivity());
        fragment.updateEditMode(false, true);

        boolean proceed = false;
        FsmEvent event = FsmEvent.EVENT_PERSIST_IN_DB;
        // create organizer -> save attachments
        if (fragment.editableEntity.getAttachments().size() > 0
                || fragment.removedAttachmentIds != null && fragment.removedAttachmentIds.size() > 0) {
            androidx.fragment.app.FragmentManager fm = fragment.getFragmentManager();
            AttachmentsOrganizerFragment organizerFragment = AttachmentsOrganizerFragment.findFragment(fm);
            // When no organizer exists yet, one is started and proceed stays false, so no event is
            // deferred on this run.
            if (organizerFragment == null) {
                ProgressDialogFragment.show(fm, null,
                        fragment.getString(fragment.getCaptionRes()));
                List<Attachment> oldAttachments = fragment.entity != null ? fragment.entity.getAttachments() : null;
                final ArrayList<Attachment> newAttachments = fragment.getNewAttachments();
                organizerFragment = AttachmentsOrganizerFragment.newInstance((ArrayList<Attachment>) oldAttachments, fragment.removedAttachmentIds, newAttachments);
                organizerFragment.setListener((AttachmentsOrganizerFragment.OrganizerCallback) fragment);
                AttachmentsOrganizerFragment.attach(fm, organizerFragment);
            } else if (organizerFragment.isTaskFinished() && fragment.isRecordingAvailable()) {
                if (!organizerFragment.wasTaskSuccessful()) {
                    event = FsmEvent.EVENT_EDIT_ERROR;
                }
                proceed = true;
            }
        } else {
            // Without attachment work, persisting waits only on isRecordingAvailable.
            proceed = fragment.isRecordingAvailable();
        }

        if (proceed) {
            fragment.fsm.deferEvent(
                    FsmState.STATE_POST_EDIT.name(), event.name(), true);
        }
    }
}
