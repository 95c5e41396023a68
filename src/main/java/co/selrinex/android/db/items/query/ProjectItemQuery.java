/*
 * Supplies the table join and id column that let the archiving query work on projects, reaching
 * the basic item from a project row through extended_items.
 */
package co.selrinex.android.db.items.query;

import android.database.sqlite.SQLiteDatabase;

public class ProjectItemQuery extends ArchivingItemQuery {

    public ProjectItemQuery(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected String getItemTable() {
        return "basic_items INNER JOIN extended_items ON basic_items._id = extended_items.basic_item_id INNER JOIN projects ON extended_items._id=projects.extended_item_id";
    }

    @Override
    protected String getItemIdColumn() {
        return "projects._id";
    }
}
