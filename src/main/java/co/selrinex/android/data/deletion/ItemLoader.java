/*
 * Marks, unmarks or deletes tasks and projects together through TaskDeleter and ProjectDeleter,
 * calling them with isTrans false so all their work shares one transaction. That transaction is
 * opened here only when isTrans is true; otherwise the caller must hold one. The mark and unmark
 * methods merge the task and project items into one returned list. Removal also clears priorities
 * for extended items linked to the given projects.
 */
package co.selrinex.android.data.deletion;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.data.ProjectExtendedItemsTable;
import co.selrinex.android.data.RelationsTable;

import java.util.ArrayList;
import java.util.List;

public class ItemLoader
{
    private final SQLiteDatabase database;
    private final AttachmentDao purger;
    private final RelationsTable doability;
    private final ProjectExtendedItemsTable attachments;

    public ItemLoader(SQLiteDatabase db, AttachmentDao p, ProjectExtendedItemsTable a, RelationsTable d)
    {
        database = db;
        purger = p;
        attachments = a;
        doability = d;
    }

    public ArrayList<ReminderItem> fetchItems(List<Long> taskIds, List<Long> projectIds, boolean isTrans)
    {
        try
        {
            if (isTrans)
                database.beginTransaction();

            // Stays null when no task ids are given. The project step is called whether or not
            // projectIds is empty.
            ArrayList<ReminderItem> tasks = null;
            if (taskIds != null && taskIds.size() > 0)
                tasks = new TaskDeleter(database, purger, doability).markItems(taskIds, false);
            ArrayList<ReminderItem> projects = new ProjectDeleter(database, purger).markItems(projectIds, false);

            if (isTrans)
                database.setTransactionSuccessful();
            return CollectionConverters.mergeArrayLists(tasks, projects);
        } finally
        {
            if (isTrans)
                database.endTransaction();
        }
    }

    /**
     * Same as fetchItems except that it clears the deletion flag, and for tasks it also triggers
     * TaskDeleter's doability update for the unmarked direction.
     */
    public ArrayList<ReminderItem> fetchItemsWithDoability(List<Long> taskIds, List<Long> projectIds, boolean isTrans)
    {
        try
        {
            if (isTrans)
                database.beginTransaction();

            ArrayList<ReminderItem> tasks = null;
            if (taskIds != null && taskIds.size() > 0)
                tasks = new TaskDeleter(database, purger, doability).unmarkItems(taskIds, false);
            ArrayList<ReminderItem> projects = new ProjectDeleter(database, purger).unmarkItems(projectIds, false);

            if (isTrans)
                database.setTransactionSuccessful();
            return CollectionConverters.mergeArrayLists(tasks, projects);
        } finally
        {
            if (isTrans)
                database.endTransaction();
        }
    }

    public void removeItems(List<Long> taskIds, List<Long> projectIds, List<Long> attachmentIds, boolean isTrans) throws AttachmentDaoException
    {
        try
        {
            if (isTrans)
                database.beginTransaction();
            // get items Ids to reset priorities for:
            List<Long> extendedToClear = attachments.getExtendedItemIdsForProjects(projectIds);
            // The extended ids were read above before anything was deleted. Attachments are purged
            // next so their items can pass the attachment check in deleteMarkedItems.
            if (attachmentIds != null && attachmentIds.size() > 0)
                purger.deleteItems(attachmentIds);
            if (taskIds != null && taskIds.size() > 0)
                new TaskDeleter(database, purger, doability).deleteMarkedItems(taskIds, null, false);
            new ProjectDeleter(database, purger).deleteMarkedItems(projectIds, null, false);
            // Priorities are cleared only after the deletes, and only when the lookup returned
            // ids.
            if (extendedToClear != null && extendedToClear.size() > 0)
                SqlUtils.clearPriorities(database, extendedToClear);
            if (isTrans)
                database.setTransactionSuccessful();
        } finally
        {
            if (isTrans)
                database.endTransaction();
        }
    }
}
