/*
 * Narrows ProjectQuery to a single project. queryByProject stores the id, and the dateClause and
 * sortClause overrides make the inherited query match only the projects._id equal to it, with no
 * ordering.
 */
package co.selrinex.android.data.db.item;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.SqliteLabelStore;
import co.selrinex.android.data.query.ProjectQuery;

public class ProjectItemQuery extends ProjectQuery {
    /**
     * Stays -1 until queryByProject sets it, and keeps that value for later calls on the same
     * instance.
     */
    private long projectId = -1;

    public ProjectItemQuery(SQLiteDatabase db, RowIdGenerator source,
                             AttachmentDao loader1, SqliteLabelStore filter, EventDao loader2)
    {
        super(db, source, loader1, filter, loader2);
    }

    // Matches only the project set by queryByProject, whatever the arguments
    @Override
    protected String dateClause(ScheduledItem selection, long dateId) {
        return "projects._id" +
                " = " + String.valueOf(projectId);
    }

    public ItemList<BasicProjectData> queryByProject(long id1)
    {
        projectId = id1;
        long id2 = -1;
        return query(id2, (ScheduledItem) null);
    }

    @Override
    protected String sortClause(ScheduledItem sel) {
        // An empty string requests no ordering.
        return "";
    }
}
