/*
 * Updates a memo. Memos have no columns of their own to write, so the specific step only maps the
 * memo id to its basic item id and the shared write does the rest.
 */
package co.selrinex.android.db.items.update;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.SqliteLabelStore;

public class MemoItemWriter extends ItemWriter {
    public MemoItemWriter(SQLiteDatabase db, RowIdGenerator repository,
                          AttachmentDao entryWriter,SqliteLabelStore tagWriter) {
        super(db,repository,entryWriter,tagWriter);
    }

    /**
     * Looks up basic_item_id for a memo id through the memos join.
     */
    private long findBasicItemId(long entryId) {
        String select = SqlUtils.buildSelect("basic_item_id", "basic_items INNER JOIN memos ON basic_items._id=memos.basic_item_id", "memos._id=?");
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(select,new String[]{String.valueOf(entryId)});
            // Returns -1 unless the query yields exactly one row; the cursor is closed whenever it
            // was opened.
            return cursor != null
                    && cursor.moveToFirst() && cursor.getCount() == 1 ? cursor.getLong(
                    cursor.getColumnIndex("basic_item_id")) : -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected long writeSpecific(ExtendedItemData item) {
        // Writes nothing itself; the returned id steers the shared update of basic_items.
        return this.findBasicItemId(item.getEntryId());
    }

}
