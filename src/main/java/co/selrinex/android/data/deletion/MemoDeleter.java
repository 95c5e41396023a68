/*
 * Memo variant of the deletion base. Memos have no extended items, so marking only flags their
 * basic items and runs no doability update.
 */
package co.selrinex.android.data.deletion;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.BaseEventLoader;

import java.util.ArrayList;
import java.util.List;

public class MemoDeleter extends ItemDeletionBase
{
    public MemoDeleter(SQLiteDatabase database, AttachmentDao purger)
    {
        super(database, purger);
    }

    @Override
    protected boolean hasExtendedItems()
    {
        return false;
    }

    @Override
    protected ArrayList<ReminderItem> loadItems(List<Long> ids, List<Long> basicItemIds, BaseEventLoader.ArchivedPolicy archivedPolicy)
    {
        super.loadBasicItemIdsForMemos(ids, basicItemIds);
        // Only basicItemIds is filled. The null return makes markItems and unmarkItems return null
        // for memos.
        return null;
    }

    @Override
    protected String getItemTable()
    {
        return "basic_items INNER JOIN memos ON basic_items._id=memos.basic_item_id";
    }

    @Override
    protected String getItemIdColumn()
    {
        return "memos._id";
    }
}
