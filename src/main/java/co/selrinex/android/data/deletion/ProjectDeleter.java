/*
 * Project variant of the deletion base: items are reached through basic_items, extended_items and
 * projects. Extended ids are collected when marking, but no hook acts on them for projects.
 */
package co.selrinex.android.data.deletion;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.data.AttachmentDao;

public class ProjectDeleter extends ItemDeletionBase
{
    public ProjectDeleter(SQLiteDatabase database, AttachmentDao purger)
    {
        super(database, purger);
    }

    @Override
    protected String getItemTable()
    {
        return "basic_items INNER JOIN extended_items ON basic_items._id = extended_items.basic_item_id INNER JOIN projects ON extended_items._id=projects.extended_item_id";
    }

    @Override
    protected String getItemIdColumn()
    {
        return "projects._id";
    }

    @Override
    protected boolean hasExtendedItems()
    {
        return true;
    }
}
