/*
 * Copies a primary priority onto every item listed under a project and, through recursion, under
 * its sub-projects. Each level selects the member extended items of one project and updates their
 * primary_priority_5 and primary_priority_3 columns. It then calls itself for each member that
 * also has a projects row.
 */
package co.selrinex.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.Priority;
import co.selrinex.android.database.SqlUtils;

public class ProjectPriorityUpdater {

    private SQLiteDatabase mDb;

    public ProjectPriorityUpdater(
            SQLiteDatabase db) {
        mDb = db;
    }
    
    /**
     * The argument is matched against project_extended_items.project_id, and the recursive call
     * passes projects._id, so it is a projects id. Only the members are updated, not the project's
     * own extended item. Each level keeps its cursor open while deeper levels run their own
     * queries.
     */
    public void updateProjectItemsPriority(
            long parentExtendedId, Priority primaryPriority) {

        String sql = SqlUtils.buildSelect(
                "extended_items._id"
                    /* extended items full id */
                + " AS " + "extended_item_full_id" + ", "
                
                + "projects._id"
                    /* projects full id */
                + " AS " + "project_full_id",
                
                "project_extended_items"
                    + " INNER JOIN "
                + "extended_items"
                    + " ON "
                + "project_extended_items.extended_item_id"
                    + " = "
                + "extended_items._id"
                    + " LEFT JOIN "
                + "projects"
                    + " ON "
                + "extended_items._id"
                    + " = "
                + "projects.extended_item_id",
                
                "project_extended_items.project_id" + " = ?");
        
        Cursor c = null;
        
        try {
            c = mDb.rawQuery(sql,
                    new String[] { String.valueOf(parentExtendedId) });
            
            // With no members nothing is written, which ends the recursion at projects that have
            // no children.
            if (c != null && c.getCount() > 0) {
                
                int extItemFullId = c.getColumnIndex("extended_item_full_id");
                int projectFullId = c.getColumnIndex("project_full_id");

                ContentValues values = new ContentValues();
                // Every member gets the same values: the priority's ordinal, and the ordinal of
                // Priority.normalize applied to it.
                values.put("primary_priority_5", primaryPriority.ordinal());
                values.put("primary_priority_3", Priority.normalize(primaryPriority).ordinal());
                
                while (c.moveToNext()) {
                    long extendedId = c.getLong(extItemFullId);
                    
                    mDb.update("extended_items", values,
                            "_id" + "=?",
                            new String[] { String.valueOf(extendedId) });
                    
                    /* if it is a project go down recursively */
                    if (!c.isNull(projectFullId)) {
                        long projectId = c.getLong(projectFullId);
                        updateProjectItemsPriority(projectId, primaryPriority);
                    }
                }
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
