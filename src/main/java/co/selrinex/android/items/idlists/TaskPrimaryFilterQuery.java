/*
 * Lists task ids filtered by primary priority, completion and hide-until-reminded criteria.
 */
package co.selrinex.android.items.idlists;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.SqliteLabelStore;

public class TaskPrimaryFilterQuery extends CriteriaFilterBase {
    /**
     * Cached for each cursor by readColumnIndexes before readId is called.
     */
    private int taskIdIndex;

    public TaskPrimaryFilterQuery(SQLiteDatabase db, SqliteLabelStore filter) {
        super(db, filter);
    }

    @Override
    protected void appendColumns(final StringBuilder sb) {
        sb.append(", ");
        sb.append("tasks._id");
        sb.append(" AS ");
        sb.append("task_full_id");
    }

    @Override
    protected FilterPriorityMode getPriorityCriteria() {
        // Primary mode, the same as ProjectFilterQuery; TaskProjectFilterQuery uses secondary.
        return FilterPriorityMode.FILTER_PRIORITY_CRITERIA_PRIMARY;
    }

    @Override
    protected long readId(Cursor c) {
        // Returns the aliased tasks._id rather than the basic_items._id selected first.
        return c.getLong(taskIdIndex);
    }

    @Override
    protected void readColumnIndexes(Cursor c) {
        taskIdIndex = c.getColumnIndex("task_full_id");
    }

    @Override
    protected String getTableJoin() {
        StringBuilder sb = new StringBuilder();

        sb.append("basic_items");
        sb.append(" INNER JOIN ");
        sb.append("extended_items");
        sb.append(" ON ");
        sb.append("basic_items._id");
        sb.append(" = ");
        sb.append("extended_items.basic_item_id");
        // The INNER JOIN on tasks excludes projects and other extended items, so every row has a
        // task id.
        sb.append(" INNER JOIN ");
        sb.append("tasks");
        sb.append(" ON ");
        sb.append("extended_items._id");
        sb.append("=");
        sb.append("tasks.extended_item_id");
        // The LEFT JOINs to events and project_extended_items keep tasks that have no reminder
        // event or project link.
        sb.append(" LEFT JOIN ");
        sb.append("events");
        sb.append(" ON ");
        sb.append("events.extended_item_id");
        sb.append(" = ");
        sb.append("extended_items._id");
        sb.append(" LEFT JOIN ");
        sb.append("project_extended_items");
        sb.append(" ON ");
        sb.append("project_extended_items.extended_item_id");
        sb.append(" = ");
        sb.append("extended_items._id");

        return sb.toString();
    }
}
