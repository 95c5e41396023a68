/*
 * Marks, unmarks or deletes a selection of memos and tasks, without projects, each time in one
 * transaction that is opened and ended here. MemoDeleter and TaskDeleter get isTrans false so
 * their changes commit or roll back together.
 */
package co.selrinex.android.data.deletion;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.data.RelationsTable;

import java.util.ArrayList;
import java.util.List;

public class MixedItemManager
{
    private final SQLiteDatabase database;
    private final AttachmentDao purger;
    private final RelationsTable doability;

    public MixedItemManager(SQLiteDatabase db, AttachmentDao p, RelationsTable d)
    {
        database = db;
        purger = p;
        doability = d;
    }

    /**
     * Marks memos and tasks for deletion, skipping any list that is null or empty. It returns the
     * task items, or null when no tasks were given, because memo marking yields no items.
     */
    public ArrayList<ReminderItem> fetchItems(List<Long> memos, List<Long> tasks)
    {
        ArrayList<ReminderItem> result;
        try
        {
            database.beginTransaction();
            if (memos != null && memos.size() > 0)
                new MemoDeleter(database, purger).markItems(memos, false);
            if (tasks != null && tasks.size() > 0)
                result = new TaskDeleter(database, purger, doability).markItems(tasks, false);
            else
                result = null;
            database.setTransactionSuccessful();
        } finally
        {
            database.endTransaction();
        }
        // Returned after endTransaction has run. If an exception was thrown inside the try, it
        // propagates and nothing is returned.
        return result;
    }

    public ArrayList<ReminderItem> fetchItemsWithDoability(List<Long> memos, List<Long> tasks)
    {
        ArrayList<ReminderItem> result;
        try
        {
            database.beginTransaction();
            // Unlike fetchItems, this calls the memo unmark step even when memos is null or empty.
            new MemoDeleter(database, purger).unmarkItems(memos, false);
            if (tasks != null && tasks.size() > 0)
                result = new TaskDeleter(database, purger, doability).unmarkItems(tasks, false);
            else
                result = null;
            database.setTransactionSuccessful();
        } finally
        {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Attachments are purged first so that memos and tasks left without attachments can be
     * deleted. Only flagged items are removed.
     */
    public void removeItems(List<Long> memos, List<Long> tasks, List<Long> attachmentIds) throws AttachmentDaoException
    {
        try
        {
            database.beginTransaction();
            if (attachmentIds != null && attachmentIds.size() > 0)
                purger.deleteItems(attachmentIds);
            new MemoDeleter(database, purger).deleteMarkedItems(memos, null, false);
            if (tasks != null && tasks.size() > 0)
                new TaskDeleter(database, purger, doability).deleteMarkedItems(tasks, null, false);
            database.setTransactionSuccessful();
        } finally
        {
            database.endTransaction();
        }
    }
}
