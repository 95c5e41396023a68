/*
 * Merges the attachment organizer's results into the editable entity's attachment list by
 * comparing entry IDs, shows the organizer fragment, and dismisses the progress dialog with a
 * delay of 1. The dismissal runs even when no organizer is found.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.model.Attachment;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.storage.AttachmentsOrganizerFragment;
import co.selrinex.android.ui.dialogs.ProgressDialogFragment;

import java.util.Collection;
import java.util.List;

class RefreshEventsRunnable implements Runnable {
    final AbstractEntityDetailsFragment fragment;

    RefreshEventsRunnable(AbstractEntityDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        androidx.fragment.app.FragmentManager fm = fragment.getFragmentManager();
        AttachmentsOrganizerFragment organizerFragment =
                AttachmentsOrganizerFragment.findFragment(fm);
        // Without an organizer there is nothing to merge or show, so only the dialog dismissal
        // below runs.
        if (organizerFragment != null) {
            List<Attachment> newAttachments = organizerFragment.getNewAttachments();
            // An empty result list leaves the editable entity's attachments untouched, but the
            // organizer is still shown.
            if (!CollectionConverters.isEmptyCollection((Collection) newAttachments)) {
                List<Attachment> oldAttachments = fragment.editableEntity.getAttachments();
                // update IDs
                // use old list to replace matching entries with the organizer's results
                for (int i = 0; i < newAttachments.size(); ++i) {
                    Attachment attm = newAttachments.get(i);
                    for (Attachment oldAtt : oldAttachments) {
                        if (oldAtt.getEntryId() == attm.getEntryId()) {
                            oldAttachments.set(i, attm); // replace
                        }
                    }
                }
            }
            AttachmentsOrganizerFragment.show(fm);
        }
        ProgressDialogFragment.dismissWithDelay(fm, 1L);
    }
}
