/*
 * Loads one project together with the items it contains. queryWithCriteria stores three criteria
 * on the instance and runs execute. bindItem first reads the extended fields through the
 * superclass, then builds a TaskProjectQuery and adds the items that queryByParent returns for
 * this project's id. The criteria persist between calls, so calling execute directly reuses
 * whatever was set last, which is null at first.
 */
package co.selrinex.android.data.db.item;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.ProjectExtendedItemsTable;
import co.selrinex.android.data.SqliteLabelStore;
import co.selrinex.android.data.query.TaskProjectQuery;

public class ProjectExtendedItemQuery extends ExtendedItemQuery {
    private ReminderItem sortCriteria = null;
    private ReminderItem groupCriteria = null;
    private ReminderItem queryCriteria = null;
    /**
     * Passed to each TaskProjectQuery that bindItem builds.
     */
    private ProjectExtendedItemsTable projectLink;

    public ProjectExtendedItemQuery(SQLiteDatabase db, RowIdGenerator source,
                                     AttachmentDao filter, SqliteLabelStore filter2, EventDao loader,
                                     ProjectExtendedItemsTable idSource)
    {
        super(db, source, filter, filter2, loader);
        projectLink = idSource;
    }

    @Override
    protected ExtendedItemData createItem() {
        return new ExtendedProjectData();
    }

    @Override
    protected String getWhereClause(long id) {
        StringBuilder sb = new StringBuilder();

        sb.append("projects._id");
        sb.append(" = ");
        sb.append(String.valueOf(id));

        return sb.toString();
    }

    @Override
    protected void bindItem(Cursor c, ExtendedItemData item) {
        // super.bindItem runs first so the reminder and hosting project are set before children
        // are added.
        super.bindItem(c, item);

        ExtendedProjectData pItem = (ExtendedProjectData) item;

        // This is the projects._id given to execute, which BasicItemQuery has already set as the
        // entry id.
        long id = item.getEntryId();

        TaskProjectQuery query = new TaskProjectQuery(
                database,
                itemSource,
                filter,
                listener,
                loader,
                projectLink);

        ItemList<AdvancedItemDataBasic> subitems =
                query.queryByParent(id, sortCriteria, groupCriteria, queryCriteria);

        // Children are appended to the item's existing list rather than replacing it.
        pItem.getItems().addAll(subitems);
    }

    public ExtendedProjectData queryWithCriteria(long id,
                                                 ReminderItem sel,
                                                 ReminderItem sort,
                                                 ReminderItem filter)
    {
        // Arguments are forwarded by position: sel, sort and filter reach queryByParent in that
        // order, after the id.
        sortCriteria = sel;
        groupCriteria = sort;
        queryCriteria = filter;

        // The cast holds because createItem returns ExtendedProjectData. A null from execute (no
        // single matching row) passes through as null.
        return (ExtendedProjectData) execute(id);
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
        sb.append("projects");
        sb.append(" ON ");
        sb.append("extended_items._id");
        sb.append("=");
        sb.append("projects.extended_item_id");
        // The LEFT JOIN keeps projects that are not inside another project. If there is more than
        // one link row, several rows come back and execute returns null.
        sb.append(" LEFT JOIN ");
        sb.append("project_extended_items");
        sb.append(" ON ");
        sb.append("extended_items._id");
        sb.append(" = ");
        sb.append("project_extended_items.extended_item_id");

        return sb.toString();
    }
}
