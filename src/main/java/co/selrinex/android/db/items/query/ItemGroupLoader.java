/*
 * Archives or restores memos, tasks and projects together inside one database transaction and
 * returns the reminder items produced for tasks and projects. The two loadCombined overloads
 * differ only in taking an explicit archive date or the un-archive path with -1. Memos are handled
 * first through MemoItemQuery and their result is dropped. Tasks and projects then go through
 * MultiItemLoader with its own transaction turned off, so all three share this one.
 */
package co.selrinex.android.db.items.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;

import java.util.ArrayList;
import java.util.List;

public class ItemGroupLoader {

    private final SQLiteDatabase database;

    public ItemGroupLoader(SQLiteDatabase db) {
        this.database = db;
    }

    public ArrayList<ReminderItem> loadCombined(List<Long> memoIds, List<Long> taskIds,
                                                List<Long> projectIds, long date) {
        try {
            ArrayList<ReminderItem> results;
            // If any step throws, the finally block ends the transaction unsuccessfully and the
            // memo changes already made roll back with the rest.
            this.database.beginTransaction();
            if (memoIds != null && memoIds.size() > 0) {
                new MemoItemQuery(database).archiveItems(memoIds,false,date);
            }
            MultiItemLoader loader = new MultiItemLoader(this.database);
            results = loader.loadAll(taskIds,projectIds,date,false);
            this.database.setTransactionSuccessful();
            return results;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Same flow without a date; the underlying queries use -1, which clears archived_date.
     */
    public ArrayList<ReminderItem> loadCombined(List<Long> memoIds, List<Long> taskIds,
                                                      List<Long> projectIds) {
        try {
            ArrayList<ReminderItem> results;
            this.database.beginTransaction();
            if (memoIds != null && memoIds.size() > 0) {
                new MemoItemQuery(database).archiveItems( memoIds,false);
            }
            MultiItemLoader loader = new MultiItemLoader(this.database);
            results = loader.loadAll(taskIds,projectIds,false);
            this.database.setTransactionSuccessful();
            return results;
        } finally {
            this.database.endTransaction();
        }
    }
}
