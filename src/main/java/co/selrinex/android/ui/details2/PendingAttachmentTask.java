/*
 * Turns the owner's pending attachment source into an attachment on the editable entity. It checks
 * a file path, then a content URI, then an audio recording, and uses the first that is set. The
 * fields of the source it used are cleared. The new attachment takes the next negative id from the
 * owner's counter, is put at the front of the attachment list and is added to the recycler. The
 * attachment source is reset to invalid even when nothing was pending.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.model.Attachment;

class PendingAttachmentTask implements Runnable {
    final AbstractEntityDetailsFragment owner;

    PendingAttachmentTask(final AbstractEntityDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Attachment attachment = null;
        if (owner.pendingAttachmentPath != null) {
            attachment = Attachment.createFromFile(owner.pendingAttachmentPath, "", true);
            owner.pendingAttachmentPath = null;
        } else {
            if (owner.attachmentUri != null) {
                attachment = Attachment.createFromUri(owner.attachmentUri, "", false);
                owner.attachmentUri = null;
            } else {
                if (owner.pendingAudioPath != null) {
                    attachment = Attachment.createFromFile(owner.pendingAudioPath, owner.pendingAttachmentDescription, true);
                    // For audio, the recorded duration is stored on the attachment.
                    attachment.setDuration(owner.pendingAttachmentDuration);

                    owner.pendingAudioPath = null;
                    owner.pendingAttachmentDescription = null;
                    owner.pendingAttachmentDuration = -1;
                }
            }
        }

        if (attachment != null) {
            //HINT: pending attachments get decreasing negative ids
            attachment.setEntryId(--owner.pendingEntityId);

            owner.editableEntity.getAttachments().add(0, attachment);
            owner.detailsRecycler.addAttachment(attachment);
        }

        owner.addAttachmentType = AbstractEntityDetailsFragment.AttachmentSource.ATTACHMENT_SOURCE_INVALID;
    }
}
