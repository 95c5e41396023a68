/*
 * Lists project ids, filtered by primary priority, completion and the hide-until-reminded criteria
 * from CriteriaFilterBase.
 */
package co.selrinex.android.items.idlists;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.SqliteLabelStore;

public class ProjectFilterQuery extends CriteriaFilterBase {
    /**
     * Cached by readColumnIndexes for the current cursor, and readId depends on it.
     */
    private int projectIdIndex;

    public ProjectFilterQuery(SQLiteDatabase db,
                               SqliteLabelStore filter)
    {
        super(db, filter);
    }

    @Override
    protected void appendColumns(final StringBuilder sb) {
        sb.append(", ");
        sb.append("projects._id");
        sb.append(" AS ");
        sb.append("project_full_id");
    }

    @Override
    protected FilterPriorityMode getPriorityCriteria() {
        return FilterPriorityMode.FILTER_PRIORITY_CRITERIA_PRIMARY;
    }

    @Override
    protected long readId(Cursor c) {
        // Returns the aliased projects._id, not the basic_items._id in the first column.
        return c.getLong(projectIdIndex);
    }

    @Override
    protected void readColumnIndexes(Cursor c) {
        projectIdIndex = c.getColumnIndex("project_full_id");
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
        sb.append(" INNER JOIN ");
        // The INNER JOIN on projects limits rows to projects.
        sb.append("projects");
        sb.append(" ON ");
        sb.append("extended_items._id");
        sb.append("=");
        sb.append("projects.extended_item_id");
        // The LEFT JOIN keeps projects that have no event row; their events columns are NULL.
        sb.append(" LEFT JOIN ");
        sb.append("events");
        sb.append(" ON ");
        sb.append("events.extended_item_id");
        sb.append(" = ");
        sb.append("extended_items._id");
        // Projects that are not inside another project still appear, with NULL link columns.
        sb.append(" LEFT JOIN ");
        sb.append("project_extended_items");
        sb.append(" ON ");
        sb.append("project_extended_items.extended_item_id");
        sb.append(" = ");
        sb.append("extended_items._id");

        return sb.toString();
    }
}
