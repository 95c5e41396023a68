/*
 * Loads one task by its tasks._id and produces an ExtendedTaskData, reusing ExtendedItemQuery's
 * columns and binding.
 */
package co.selrinex.android.data.db.item;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.SqliteLabelStore;

public class TaskItemQuery extends ExtendedItemQuery {
    public TaskItemQuery(SQLiteDatabase db,
                          RowIdGenerator source,
                          AttachmentDao filter, SqliteLabelStore filter2, EventDao loader)
    {
        super(db, source, filter, filter2, loader);
    }

    @Override
    protected ExtendedItemData createItem() {
        return new ExtendedTaskData();
    }

    @Override
    protected String getWhereClause(long id) {
        StringBuilder sb = new StringBuilder();

        // Matches the tasks row id; the basic and extended ids are read from their own aliased
        // columns.
        sb.append("tasks._id");
        sb.append(" = ");
        sb.append(String.valueOf(id));

        return sb.toString();
    }

    @Override
    protected String getTableJoin() {
        StringBuilder sb = new StringBuilder();

        // The INNER JOINs require a basic_items row, an extended_items row and a tasks row, or the
        // task does not load at all.
        sb.append("basic_items");
        sb.append(" INNER JOIN ");
        sb.append("extended_items");
        sb.append(" ON ");
        sb.append("basic_items._id");
        sb.append(" = ");
        sb.append("extended_items.basic_item_id");
        sb.append(" INNER JOIN ");
        sb.append("tasks");
        sb.append(" ON ");
        sb.append("extended_items._id");
        sb.append("=");
        sb.append("tasks.extended_item_id");
        // This LEFT JOIN supplies the project id column that ExtendedItemQuery reads; it is NULL
        // when the task is in no project. More than one link row makes execute return null.
        sb.append(" LEFT JOIN ");
        sb.append("project_extended_items");
        sb.append(" ON ");
        sb.append("extended_items._id");
        sb.append(" = ");
        sb.append("project_extended_items.extended_item_id");

        return sb.toString();
    }
}
