package co.selrinex.android.backup;

import co.selrinex.android.data.AttachmentDaoException;

import java.util.List;

/**
 * CleanupTask: interface for garbage-collection like methods used by the application.
 *
 */
public interface CleanupTask {

    /**
     * Marks the events of archived items as done.
     */
    public void cleanupEvents() throws AttachmentDaoException;

    /**
     * Deletes the given memo items, then removes other items marked for deletion.
     */
    public void cleanupItems(List<Long> memoItemIds);

}
