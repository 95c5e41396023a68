/*
 * Prepares the details UI for editing: it refreshes the options menu, runs the fragment's
 * onAfterSave hook, fills the labels card and puts the attachment list into edit mode. It then
 * hands off to KeyboardStateRunnable after 200 ms.
 */
package co.selrinex.android.ui.details2;

import android.os.Handler;

import java.util.List;

import co.selrinex.android.model.Attachment;
import co.selrinex.android.ui.helpers.UiUtils;

class LoadEditRunnable implements Runnable {
    final AbstractEntityDetailsFragment fragment;

    LoadEditRunnable(AbstractEntityDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        UiUtils.refreshOptionsMenu(
                fragment.getActivity());

        fragment.onAfterSave();

        // prepare edit UI
        fragment.labelsCard.setLabels(fragment.getDisplayedLabels());

        // With no loaded entity, the recycler gets null for the stored attachment list.
        List<Attachment> attachments = fragment.entity == null ? null : fragment.entity.getAttachments();
        fragment.detailsRecycler.setEditMode(true);
        fragment.detailsRecycler.setAttachments(attachments, fragment.removedAttachmentIds, fragment.getNewAttachments());
        // finish entering edit mode after a short delay
        new Handler().postDelayed(new KeyboardStateRunnable(this), 200);
    }
}
