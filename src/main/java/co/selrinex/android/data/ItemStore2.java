/*
 * Declares the storage operations for memo items: adding, updating and reading single memos, and
 * querying ids or lists through a BasicItem filter. Other methods move groups of item ids between
 * archived, restored and deleted states, where a tentative deletion is later committed or rolled
 * back. Each method can fail with AttachmentDaoException.
 */
package co.selrinex.android.data;

import co.selrinex.android.core.filter.BasicItem;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ItemList;

import java.util.List;

public interface ItemStore2 {

    long addItem(ExtendedMemoData memoData) throws AttachmentDaoException;

    /**
     * Besides the new memo data, the update takes the ids of attachments and labels removed from
     * the memo.
     */
    void updateItem(ExtendedMemoData memoData, List<Long> removedAttachmentIds,
            List<Long> removedLabelIds) throws AttachmentDaoException;

    void restoreItems(List<Long> items) throws AttachmentDaoException;

    void undoArchiveItems(List<Long> removeBasicItemsPath) throws AttachmentDaoException;

    void commitMemosDeletion(List<Long> memoPath, List<Long> eventPath) throws AttachmentDaoException;

    void undoRestoreItems(List<Long> idList) throws AttachmentDaoException;

    void archiveItems(List<Long> itemPath) throws AttachmentDaoException;

    void rollbackDeleteItems(List<Long> itemPath) throws AttachmentDaoException;

    void deleteItemsTentatively(List<Long> path) throws AttachmentDaoException;

    ExtendedMemoData getItem(long memoFullId) throws AttachmentDaoException;

    List<Long> getItemIdsByFilter(BasicItem basicItemFilter) throws AttachmentDaoException;

    ItemList<BasicMemoData> queryItems(BasicItem basicItemFilter) throws AttachmentDaoException;

}
