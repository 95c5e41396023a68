/*
 * Queries memo rows joined to their basic item rows and uses the memo id as each item's entry id.
 * queryPage stores a flag set for readRowData. With bit 1 set, readRowData attaches a
 * MemoRowFields record holding the basic item id.
 */
package co.selrinex.android.data.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.SqliteLabelStore;

public class MemoQuery extends BaseItemQuery<BasicMemoData> {

    private int memoIdIndex = -1;
    private int flags = 0;

    public MemoQuery(SQLiteDatabase database, RowIdGenerator helper,
            AttachmentDao context, SqliteLabelStore options) {
        super(database, helper, context, options);
    }

    public static class MemoRowFields {
        public long itemId = -1;
    }

    @Override
    protected String fromClause() {
        return "basic_items INNER JOIN memos ON basic_items._id=memos.basic_item_id";
    }

    @Override
    protected String idColumnName() {
        // Used for the IN clause when itemIds is set, so the ids passed in are memo ids.
        return "memos._id";
    }

    @Override
    void onCursorLoaded(Cursor c) {
        memoIdIndex = c.getColumnIndex("memo_full_id");
    }

    @Override
    protected void appendColumns(StringBuilder columns) {
        columns.append(", ").append("memos._id").append(
                " AS memo_full_id");
    }

    @Override
    protected BasicMemoData createItem(Cursor c) {
        return new BasicMemoData();
    }

    @Override
    protected void readRowData(Cursor c, long basicId, BasicMemoData memo) {
        // When the memo_full_id column is not found, the entry id is left as createItem made it.
        if (memoIdIndex != -1)
            memo.setEntryId(c.getLong(memoIdIndex));
        if (flags == 0)
            return;

        MemoRowFields row = new MemoRowFields();
        memo.setRowFields(row);

        if ((flags & 1) != 0)
            row.itemId = basicId;
    }

    ItemList<BasicMemoData> queryPage(ScheduledItem filter, int flags) {
        // The flags stay stored for later calls on the same instance; -1 is passed as maxDate.
        this.flags = flags;
        return super.query(-1, filter);
    }
}
