/*
 * Archives memos by resolving memo ids to their basic item ids through the memos join; memos
 * produce no reminder items, so archiving them returns null.
 */
package co.selrinex.android.db.items.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.data.BaseEventLoader;

import java.util.ArrayList;
import java.util.List;

public class MemoItemQuery extends ArchivingItemQuery {

    public MemoItemQuery(SQLiteDatabase db) {
        super(db);
    }
    @Override
    protected ArrayList<ReminderItem> loadItems(List<Long> ids, List<Long> archivedItemIds,
                                                BaseEventLoader.ArchivedPolicy policy) {
        // only the basic item ids are collected; memos yield no reminder items
        super.loadBasicItemIdsForMemos(ids,archivedItemIds);
        // This null reaches archiveItems' callers, and every caller shown discards it.
        return null;
    }


    @Override
    protected String getItemTable() {
        // Join linking each memo row to its basic item, paired with memos._id as the id column.
        return "basic_items INNER JOIN memos ON basic_items._id=memos.basic_item_id";
    }

    @Override
    protected String getItemIdColumn() {
        return "memos._id";
    }
}
