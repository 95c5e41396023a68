/*
 * Lists the ids of tasks and projects whose notification is not gone, using the "dont" priority
 * mode. It extends PriorityFilterBase directly, so no hide-until-reminded clause is added. The
 * LEFT JOINs let each row be either a task or a project, and readId returns whichever id is
 * present.
 */
package co.selrinex.android.items.idlists;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.SqliteLabelStore;

public class TaskDontFilterQuery extends PriorityFilterBase {
    /**
     * Both indexes stay -1 until readColumnIndexes runs for a cursor.
     */
    private int taskIdIndex = -1;
    private int projectIdIndex = -1;

    public TaskDontFilterQuery(SQLiteDatabase db,
                                SqliteLabelStore filter)
    {
        super(db, filter);
    }

    @Override
    protected void appendColumns(final StringBuilder sb) {
        sb.append(", ");
        sb.append("tasks._id");
        sb.append(" AS ");
        sb.append("task_full_id");

        sb.append(", ");
        sb.append("projects._id");
        sb.append(" AS ");
        sb.append("project_full_id");
    }

    @Override
    protected FilterPriorityMode getPriorityCriteria() {
        return FilterPriorityMode.FILTER_PRIORITY_CRITERIA_DONT;
    }

    @Override
    protected void readColumnIndexes(Cursor c) {
        taskIdIndex = c.getColumnIndex("task_full_id");
        // Both indexes are read together because readId may use either one on each row.
        projectIdIndex = c.getColumnIndex("project_full_id");
    }

    @Override
    protected long readId(Cursor c) {
        // Rows without a task id are projects
        if (c.isNull(taskIdIndex)) {
            return c.getLong(projectIdIndex);
        }

        return c.getLong(taskIdIndex);
    }

    @Override
    protected String getCriteriaSelection(ScheduledItem sel) {
        StringBuilder selection = new StringBuilder();

        selection.append(super.getCriteriaSelection(sel));

        // The separator is added only when inherited criteria exist, so the clause never starts
        // with AND.
        if (selection.length() > 0) {
            selection.append(" AND ");
        }

        selection.append("notification_gone_reason");
        selection.append(" = ");
        // The enum's ordinal is what gets compared, so the stored values follow the declaration
        // order of NotificationGoneReason.
        selection.append(Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE.ordinal());

        return selection.toString();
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
        // Tasks and projects are both LEFT JOINed, so an extended item appears whether it is a
        // task or a project, and the two id columns show which it is.
        sb.append(" LEFT JOIN ");
        sb.append("tasks");
        sb.append(" ON ");
        sb.append("extended_items._id");
        sb.append(" = ");
        sb.append("tasks.extended_item_id");
        sb.append(" LEFT JOIN ");
        sb.append("projects");
        sb.append(" ON ");
        sb.append("extended_items._id");
        sb.append(" = ");
        sb.append("projects.extended_item_id");
        sb.append(" LEFT JOIN ");
        sb.append("events");
        sb.append(" ON ");
        sb.append("events.extended_item_id");
        sb.append(" = ");
        sb.append("extended_items._id");
        sb.append(" LEFT JOIN ");
        sb.append("project_extended_items");
        sb.append(" ON ");
        sb.append("extended_items._id");
        sb.append(" = ");
        sb.append("project_extended_items.extended_item_id");

        return sb.toString();
    }
}
