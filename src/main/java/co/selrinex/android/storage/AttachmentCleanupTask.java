/*
 * Runs one background cleanup pass. It cleans up events through the deleted-items cleaner, where a
 * failure is only printed and the pass goes on. It then deletes temporary attachment files, passes
 * the ids of stored attachments to the cleaner's item cleanup, and reloads the name counters for
 * today.
 */
package co.selrinex.android.storage;

import android.content.Context;
import android.os.AsyncTask;

import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.model.Attachment;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.data.AttachmentDaoException;

import java.util.List;

public class AttachmentCleanupTask extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context... params) {
        Context context = params[0];
        DatabaseManager dm = DatabaseManager.getInstance(context);

        try {
            dm.getDeletedItemsCleaner().cleanupEvents();
        } catch (AttachmentDaoException ade) {
            ade.printStackTrace();
        }

        AttachmentStorage.deleteTmpFiles();

        List<Attachment> atts = dm.getAttachmentRepository().getAllItems();
        // ids stays null when the repository returns no attachments or an empty list, and that
        // null is what cleanupItems receives.
        List<Long> ids = null;
        if ((atts != null) && (atts.size() > 0)) {
            ids = AttachmentStorage.getInstance().getAttachmentIds(atts);
        }

        dm.getDeletedItemsCleaner().cleanupItems(ids);
        AttachmentNameGenerator.getInstance().resetCounters(context);
        return null;
    }
}
