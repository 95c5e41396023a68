/*
 * Archives or restores memos and tasks in one transaction and returns only the task reminder
 * items. Memos are handled first through MemoItemQuery and their result is ignored. Tasks follow
 * through TaskItemQuery, and both queries are told not to open their own transaction. The overload
 * without a date takes the un-archive path.
 */
package co.selrinex.android.db.items.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;

import java.util.ArrayList;
import java.util.List;

public class TaskListLoader {

    private final SQLiteDatabase database;

    public TaskListLoader(SQLiteDatabase db) {
        database = db;
    }

    public ArrayList<ReminderItem> loadTasks(List<Long> memoIds, List<Long> taskIds, long date) {
        // Declared outside the try so it can be returned after the transaction ends; it stays null
        // when no task ids are given.
        ArrayList<ReminderItem> tasks = null;
        try {
            this.database.beginTransaction();
            if (memoIds != null && memoIds.size() > 0) {
                new MemoItemQuery(this.database).archiveItems( memoIds,false,date);
            }
            if (taskIds != null && taskIds.size() > 0) {
                TaskItemQuery taskLoader = new TaskItemQuery(this.database);
                tasks = taskLoader.archiveItems(taskIds,false,date);
            }
            // Reached only if both steps succeed; otherwise endTransaction rolls back the memo
            // changes as well.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return tasks;
    }

    public ArrayList<ReminderItem> loadTasks(List<Long> memoIds, List<Long> taskIds) {
        ArrayList<ReminderItem> tasks = null;
        try {
            this.database.beginTransaction();
            if (memoIds != null && memoIds.size() > 0) {
                new MemoItemQuery(this.database).archiveItems( memoIds,false);
            }
            if (taskIds != null && taskIds.size() > 0) {
                TaskItemQuery taskLoader = new TaskItemQuery(this.database);
                tasks = taskLoader.archiveItems(taskIds,false);
            }

            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return tasks;
    }

}
