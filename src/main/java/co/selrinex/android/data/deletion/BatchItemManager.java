/*
 * Handles a mixed selection of memos, tasks and projects, with each public method running in one
 * transaction that it opens and ends itself. Each method either flags the items as marked for
 * deletion, clears that flag, or deletes the flagged items. MemoDeleter and ItemLoader are called
 * with isTrans false, so their changes join this transaction and commit or roll back together.
 */
package co.selrinex.android.data.deletion;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.data.ProjectExtendedItemsTable;
import co.selrinex.android.data.RelationsTable;

import java.util.ArrayList;
import java.util.List;

public class BatchItemManager
{
    private final SQLiteDatabase database;
    private final AttachmentDao purger;
    private final RelationsTable doability;
    private final ProjectExtendedItemsTable attachments;

    /**
     * The third argument is the project extended-items table and the fourth is the relations
     * table, which is the reverse of the field order.
     */
    public BatchItemManager(SQLiteDatabase db, AttachmentDao p, ProjectExtendedItemsTable a, RelationsTable d)
    {
        database = db;
        purger = p;
        doability = d;
        attachments = a;
    }

    /**
     * Marks the memos, tasks and projects for deletion. It returns only the task and project items
     * loaded while marking, because memo marking yields no items.
     */
    public ArrayList<ReminderItem> fetchItems(List<Long> memos, List<Long> tasks, List<Long> projects)
    {
        try
        {
            database.beginTransaction();
            new MemoDeleter(database, purger).markItems(memos, false);
            ArrayList<ReminderItem> result = new ItemLoader(database, purger, attachments, doability).fetchItems(tasks, projects, false);
            // Reached only when both steps complete. An exception skips this line, so
            // endTransaction rolls back every flag change.
            database.setTransactionSuccessful();
            return result;
        } finally
        {
            database.endTransaction();
        }
    }

    /**
     * Reverse of fetchItems: it clears the deletion flag on the same kinds of items and returns
     * the task and project items.
     */
    public ArrayList<ReminderItem> fetchItemsWithDoability(List<Long> memos, List<Long> tasks, List<Long> projects)
    {
        try
        {
            database.beginTransaction();
            new MemoDeleter(database, purger).unmarkItems(memos, false);
            ArrayList<ReminderItem> result = new ItemLoader(database, purger, attachments, doability).fetchItemsWithDoability(tasks, projects, false);
            database.setTransactionSuccessful();
            return result;
        } finally
        {
            database.endTransaction();
        }
    }

    public void removeItems(List<Long> memos, List<Long> tasks, List<Long> projects, List<Long> attachmentIds) throws AttachmentDaoException
    {
        try
        {
            database.beginTransaction();
            // Attachments are purged before the deletes run, because an item that still has an
            // attachment row is excluded from deletion.
            if (attachmentIds != null && attachmentIds.size() > 0)
                purger.deleteItems(attachmentIds);
            new MemoDeleter(database, purger).deleteMarkedItems(memos, null, false);
            new ItemLoader(database, purger, attachments, doability).removeItems(tasks, projects, null, false);
            database.setTransactionSuccessful();
        } finally
        {
            database.endTransaction();
        }
    }
}
