/*
 * Archives or restores tasks and projects in one pass and merges the reminder items from both into
 * a single list. Tasks run only when task ids are present, while projects run on every call. Each
 * loadAll overload takes a transaction flag: true opens and commits its own transaction, false
 * relies on the caller's, as ItemGroupLoader does. The inner queries always receive false, so they
 * start no nested transaction.
 */
package co.selrinex.android.db.items.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.util.CollectionConverters;

import java.util.ArrayList;
import java.util.List;

public class MultiItemLoader {

    private final SQLiteDatabase database;

    public MultiItemLoader(SQLiteDatabase db) {
        this.database = db;
    }

    public ArrayList<ReminderItem> loadAll(List<Long> taskIds,List<Long> projectIds,
                                           long date, boolean transaction) {
        try {
            if (transaction) {
                this.database.beginTransaction();
            }
            // Stays null when no task ids are given and is handed to mergeArrayLists as null.
            ArrayList<ReminderItem> tasks = null;
            if (taskIds != null && taskIds.size() > 0) {
                tasks = new TaskItemQuery(database).archiveItems(taskIds, false,
                        date);
            }
            // Unlike the task step, project archiving has no null or emptiness check in front of
            // it.
            ArrayList<ReminderItem> projects = new ProjectItemQuery(database).archiveItems(
                    projectIds, false,
                    date);
            if (transaction) {
                this.database.setTransactionSuccessful();
            }
            // Tasks come before projects in the merge arguments.
            return CollectionConverters
                    .<ReminderItem>mergeArrayLists(tasks,projects);
        } finally {
            if (transaction) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Un-archive variant: the queries use -1 as the date.
     */
    public ArrayList<ReminderItem> loadAll(List<Long> taskIds,List<Long> projectIds,
                                           boolean transaction) {
        try {
            if (transaction) {
                this.database.beginTransaction();
            }
            ArrayList<ReminderItem> tasks = null;
            if (taskIds != null && taskIds.size() > 0) {
                tasks = new TaskItemQuery(database).archiveItems(taskIds,false);
            }
            ArrayList<ReminderItem> projects = new ProjectItemQuery(database).archiveItems( projectIds, false );
            if (transaction) {
                this.database.setTransactionSuccessful();
            }
            return CollectionConverters.<ReminderItem>mergeArrayLists(tasks,projects);
        } finally {
            // When this call owns the transaction, a failure in either query rolls back both.
            if (transaction) {
                this.database.endTransaction();
            }
        }
    }


}
