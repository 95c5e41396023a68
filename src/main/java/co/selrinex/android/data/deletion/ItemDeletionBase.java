/*
 * Shared logic for setting or clearing the marked_for_deletion flag on basic_items and for later
 * deleting the flagged rows. Subclasses choose the joined item table, the id column, and whether
 * extended item ids are collected. Every public method takes isTrans: when true it opens and
 * commits its own transaction, and when false the caller must already hold one so the work joins
 * it. setMarkedItems loads the items, writes the flag, and then calls the onItemsMarked hook with
 * the same ids.
 */
package co.selrinex.android.data.deletion;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.data.BaseEventLoader;
import co.selrinex.android.data.BasicItemDeleter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemDeletionBase extends BaseEventLoader
{
    private AttachmentDao purger;

    public ItemDeletionBase(SQLiteDatabase database, AttachmentDao _purger)
    {
        super(database);
        purger = _purger;
    }

    /**
     * When true, loadItems also collects extended item ids, which are passed on to onItemsMarked.
     * When false, that list stays null.
     */
    protected abstract boolean hasExtendedItems();

    private ArrayList<ReminderItem> setMarkedItems(List<Long> ids, boolean markForDeletion, boolean isTrans)
    {
        try
        {
            if (isTrans)
                mDatabase.beginTransaction();
            ArrayList<ReminderItem> items;
            List<Long> basicItemIds = new ArrayList<>();
            List<Long> extendedItems = null;
            if (hasExtendedItems())
            {
                extendedItems = new ArrayList<>();
                items = loadItems(ids, basicItemIds, extendedItems, BaseEventLoader.ArchivedPolicy.EVENTS_EX_ARCHIVED_POLICY_READ_FROM_DB);
            } else
                items = loadItems(ids, basicItemIds, BaseEventLoader.ArchivedPolicy.EVENTS_EX_ARCHIVED_POLICY_READ_FROM_DB);

            ContentValues itemValues = new ContentValues();
            itemValues.put("marked_for_deletion", markForDeletion ? 1 : 0);
            // Only the basic item ids that loadItems returned get the flag, set to 1 when marking
            // and 0 when unmarking.
            mDatabase.update("basic_items", itemValues, "_id IN (" + SqlUtils.joinIds(basicItemIds, false) + ")", null);
            onItemsMarked(basicItemIds, extendedItems, markForDeletion);
            if (isTrans)
                mDatabase.setTransactionSuccessful();
            return items;
        } finally
        {
            if (isTrans)
                mDatabase.endTransaction();
        }
    }

    public ArrayList<ReminderItem> unmarkItems(List<Long> ids, boolean isTrans)
    {
        return setMarkedItems(ids, false, isTrans);
    }

    public ArrayList<ReminderItem> markItems(List<Long> ids, boolean isTrans)
    {
        return setMarkedItems(ids, true, isTrans);
    }

    /**
     * Hook that runs inside the same transaction after the flag is written. The default does
     * nothing.
     */
    protected void onItemsMarked(List<Long> updatedItemsBasicIds, List<Long> extendedItems, boolean mark)
    {
    }

    public void deleteMarkedItems(List<Long> itemsIds, List<Long> purgedAttachmentIds, boolean isTrans) throws AttachmentDaoException
    {
        Cursor cursor = null;
        String baseTable = getItemTable();
        // A row is selected only when it is flagged, has no attachments row (so the left join
        // finds no match), and its subclass id is in itemsIds. For example, if itemsIds is [5, 7]
        // and both are flagged but 7 still has an attachment, only the basic item of 5 is deleted.
        String condition = "marked_for_deletion = 1 AND dist_attach_item_ids.basic_item_id IS NULL AND " + getItemIdColumn() + " IN (" + SqlUtils.joinIds(itemsIds, false) + ")";
        String query = SqlUtils.buildSelect("basic_items._id AS basic_item_full_id", baseTable + " LEFT JOIN (SELECT DISTINCT basic_item_id FROM attachments) AS dist_attach_item_ids ON basic_items._id = dist_attach_item_ids.basic_item_id", condition);
        try
        {
            if (isTrans)
                mDatabase.beginTransaction();

            // Purging comes first so that items whose last attachments are removed here can pass
            // the IS NULL test in the query.
            if (purgedAttachmentIds != null && purgedAttachmentIds.size() > 0)
                purger.deleteItems(purgedAttachmentIds);

            cursor = mDatabase.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                ArrayList<Long> idsToDelete = new ArrayList<>();
                int columnIndex = cursor.getColumnIndex("basic_item_full_id");
                long currentId;
                while (cursor.moveToNext())
                {
                    currentId = cursor.getLong(columnIndex);
                    idsToDelete.add(currentId);
                }
                // Deletion goes by basic item id. If the query finds no rows, nothing is deleted.
                BasicItemDeleter.deleteBasicItems(mDatabase, idsToDelete);
            }
            if (isTrans)
                mDatabase.setTransactionSuccessful();
        } finally
        {
            if (cursor != null)
                cursor.close();

            if (isTrans)
                mDatabase.endTransaction();
        }
    }
}
