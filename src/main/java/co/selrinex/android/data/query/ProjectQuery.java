/*
 * Queries projects together with their extended item, optional event and project link rows. Each
 * item's entry id is set from the project id before the shared extended reading runs. The project
 * id is also the column used when the query is limited to a list of ids.
 */
package co.selrinex.android.data.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.SqliteLabelStore;

public class ProjectQuery extends HideUntilRemindedQuery<BasicProjectData> {
    private int projectIdIndex = -1;

    public ProjectQuery(SQLiteDatabase database, RowIdGenerator helper,
            AttachmentDao context, SqliteLabelStore options,
            EventDao reminderPreferences) {
        super(database, helper, context, options, reminderPreferences);
    }

    @Override
    protected FilterPriorityMode priorityFilterMode() {
        return FilterPriorityMode.FILTER_PRIORITY_CRITERIA_PRIMARY;
    }

    @Override
    protected String fromClause() {
        // Events and project_extended_items are left joined, so a project without an event still
        // yields a row, with null event columns that readRowData checks.
        return "basic_items INNER JOIN extended_items ON "
                + "basic_items._id = extended_items.basic_item_id " +
                "INNER JOIN projects ON extended_items._id="+
                "projects.extended_item_id" + " LEFT JOIN "
                + "events ON events.extended_item_id = extended_items._id"
                + " LEFT JOIN project_extended_items ON "
                + "project_extended_items.extended_item_id = extended_items._id";
    }

    @Override
    protected BasicProjectData createItem(Cursor c) {
        return new BasicProjectData();
    }

    @Override
    protected void onCursorLoaded(Cursor c) {
        super.onCursorLoaded(c);
        // The parent indexes are cached first; project_full_id comes from the alias added in
        // appendColumns.
        projectIdIndex = c.getColumnIndex("project_full_id");
    }

    @Override
    protected void appendColumns(StringBuilder columns) {
        super.appendColumns(columns);
        columns.append(", ").append("projects._id").append(
                " AS project_full_id");
    }

    @Override
    protected String idColumnName() {
        return "projects._id";
    }

    @Override
    protected void readRowData(Cursor c, long basicId, BasicProjectData project) {
        // This must come before the parent call, because ExtendedItemQuery reads getEntryId to
        // decide the item type and build the ReminderItem.
        project.setEntryId(c.getLong(projectIdIndex));
        super.readRowData(c, basicId, project);
    }
}
