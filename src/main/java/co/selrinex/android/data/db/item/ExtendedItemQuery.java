/*
 * Adds the fields shared by tasks and projects to BasicItemQuery. appendColumns extends the select
 * list with extended_items columns and the project link, and bindItem reads completion, flags,
 * priorities, the hosting project and the reminder. Subclasses must supply a join that includes
 * extended_items and project_extended_items, and createItem must return an
 * AdvancedItemDataExtended or the cast in bindItem throws.
 */
package co.selrinex.android.data.db.item;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.Priority;
import co.selrinex.android.model.AdvancedItemDataExtended;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.SqliteLabelStore;

public abstract class ExtendedItemQuery extends BasicItemQuery {
    /**
     * Looks up the reminder by extended item id, and is handed on to the nested project query.
     */
    protected final EventDao loader;
    /**
     * Overwritten by each bindItem call and used at its end for the reminder lookup, so it holds
     * the last loaded item's value.
     */
    private long extendedItemId;
    final RowIdGenerator itemSource;

    public ExtendedItemQuery(SQLiteDatabase db, RowIdGenerator source,
                             AttachmentDao loader1, SqliteLabelStore filter, EventDao loader2) {
        super(db, loader1, filter);
        loader = loader2;
        itemSource = source;
    }

    @Override
    protected void appendColumns(final StringBuilder sb) {
        sb.append(", ");
        sb.append("extended_items._id");
        sb.append(" AS ");
        sb.append("extended_item_full_id");

        sb.append(", ");
        sb.append("primary_priority_5");

        sb.append(", ");
        sb.append("secondary_priority_5");

        sb.append(", ");
        sb.append("completion_date");

        sb.append(", ");
        sb.append("hide_until_reminded");

        sb.append(", ");
        sb.append("is_doable");

        sb.append(", ");
        sb.append("project_extended_items.project_id");
        sb.append(" AS ");
        sb.append("full_project_id_from_project_items");
    }

    @Override
    protected void bindItem(Cursor c, ExtendedItemData item) {
        AdvancedItemDataExtended xItem = (AdvancedItemDataExtended) item;

        int idx;
        long tmp;

        extendedItemId = c.getLong(
                c.getColumnIndex("extended_item_full_id"));

        idx = c.getColumnIndex(
                "completion_date");
        xItem.setCompletionDate(c.getLong(idx));

        idx = c.getColumnIndex(
                "hide_until_reminded");
        tmp = c.getLong(idx);
        // Flags are stored as integers, and only exactly 1 counts as true; 0 or any other value
        // reads as false.
        xItem.setHideUntilRemindTime(tmp == 1);

        idx = c.getColumnIndex(
                "is_doable");
        tmp = c.getLong(idx);
        xItem.setDoable(tmp == 1);

        idx = c.getColumnIndex(
                "primary_priority_5");
        tmp = c.getLong(idx);
        // The column holds a Priority ordinal. A value outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException.
        xItem.setPrimaryPriority(Priority.values()[(int)tmp]);

        idx = c.getColumnIndex(
                "secondary_priority_5");
        tmp = c.getLong(idx);
        xItem.setSecondaryPriority(Priority.values()[(int)tmp]);

        // -1 means no project. The LEFT JOIN gives NULL here when the item has no
        // project_extended_items row.
        long projectId = -1;

        idx = c.getColumnIndex(
                "full_project_id_from_project_items");
        if (!c.isNull(idx)) {
            projectId = c.getLong(idx);
        }

        /* Also get project if it exists - should only be one per task */
        if (projectId != -1) {
            // A fresh ProjectItemQuery is built on each call. It holds the project id as state and
            // shares this query's database and collaborators.
            ProjectItemQuery query =
                    new ProjectItemQuery(
                            database,
                            itemSource,
                            filter, listener,
                            loader);

            ItemList<BasicProjectData> projects = query.queryByProject(projectId);

            // The hosting project is set only for exactly one match; zero or several leave it
            // unset.
            if (projects != null && projects.size() == 1) {
                xItem.setHostingProject(projects.get(0));
            }
        }

        xItem.setReminder(loader.getEventByExtendedItemId(extendedItemId));
    }
}
