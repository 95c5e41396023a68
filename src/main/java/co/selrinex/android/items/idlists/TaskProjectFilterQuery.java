/*
 * Lists the ids of the tasks and projects inside one project. queryIdsForProject loads the
 * extended item ids linked to that project and then runs the inherited queryIds. Its
 * getCriteriaSelection adds an IN list of those ids after the secondary-priority, completion and
 * hide-until-reminded criteria. A row may be a task or a project, and readId returns whichever id
 * is present.
 */
package co.selrinex.android.items.idlists;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.ProjectExtendedItemsTable;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.List;

public class TaskProjectFilterQuery extends CriteriaFilterBase {
    private int taskIdIndex = -1;
    private int projectIdIndex = -1;
    /**
     * Set by queryIdsForProject and kept afterwards, so a later plain queryIds call reuses the
     * last project's list. It is null before the first call.
     */
    private List<Long> projectIds = null;

    /**
     * Provides the extended item ids that belong to a project.
     */
    private ProjectExtendedItemsTable idSource;

    public TaskProjectFilterQuery(SQLiteDatabase db,
                           SqliteLabelStore filter,
                           ProjectExtendedItemsTable idSource)
    {
        super(db, filter);

        this.idSource = idSource;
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
        return FilterPriorityMode.FILTER_PRIORITY_CRITERIA_SECONDARY;
    }

    @Override
    protected void readColumnIndexes(Cursor c) {
        taskIdIndex = c.getColumnIndex("task_full_id");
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

        String idList = "";

        if (projectIds != null) {
            // While projectIds is still null, idList stays empty and the clause becomes IN (),
            // which SQLite accepts and which matches no rows.
            idList = SqlUtils.joinIds(projectIds, false);
        }

        // Restrict to the extended items linked to the requested project
        selection.append(" AND ");
        selection.append("extended_items._id");
        selection.append(" IN ");
        selection.append("(");
        selection.append(idList);
        selection.append(")");

        return selection.toString();
    }

    public List<Long> queryIdsForProject(long id, ScheduledItem... selections)
    {
        // The id list must be loaded before queryIds, because getCriteriaSelection reads it while
        // building each selection's SQL.
        projectIds = idSource.getExtendedItemIdsForProject(id);

        return queryIds(selections);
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
        // Tasks and projects are LEFT JOINed so nested projects appear alongside tasks. The IN
        // list, not a join on project_extended_items, limits rows to the project's contents.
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

        return sb.toString();
    }
}
