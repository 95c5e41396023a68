/*
 * Supplies the join and id column for archiving tasks: a task row reaches its basic item through
 * extended_items, and tasks._id names the task.
 */
package co.selrinex.android.db.items.query;

import android.database.sqlite.SQLiteDatabase;

public class TaskItemQuery extends ArchivingItemQuery {

    public TaskItemQuery(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected String getItemTable() {
        return "basic_items INNER JOIN extended_items ON basic_items._id = extended_items.basic_item_id INNER JOIN tasks ON extended_items._id=tasks.extended_item_id";
    }

    @Override
    protected String getItemIdColumn() {
        return "tasks._id";
    }
}
