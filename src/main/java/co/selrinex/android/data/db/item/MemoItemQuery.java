/*
 * Loads a single memo. The join pairs each memos row with its basic_items row and the filter
 * matches memos._id. No extra columns or binding are added, so a memo carries only the shared
 * basic fields, attachments and labels.
 */
package co.selrinex.android.data.db.item;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.SqliteLabelStore;

public class MemoItemQuery extends BasicItemQuery {
    public MemoItemQuery(SQLiteDatabase db,
                          AttachmentDao filter1,
                          SqliteLabelStore filter2)
    {
        super(db, filter1, filter2);
    }

    @Override
    protected ExtendedItemData createItem() {
        return new ExtendedMemoData();
    }

    @Override
    protected String getWhereClause(long id) {
        StringBuilder sb = new StringBuilder();

        // The id is the memos row id, not the basic_items id.
        sb.append("memos._id");
        sb.append(" = ");
        sb.append(String.valueOf(id));

        return sb.toString();
    }

    @Override
    protected void bindItem(Cursor c, ExtendedItemData item) { }

    @Override
    protected void appendColumns(StringBuilder sb) { }

    @Override
    protected String getTableJoin() {
        StringBuilder sb = new StringBuilder();

        sb.append("basic_items");
        sb.append(" INNER JOIN ");
        sb.append("memos");
        sb.append(" ON ");
        sb.append("basic_items" + ".");
        sb.append("_id");
        sb.append("=");
        sb.append("memos" + ".");
        sb.append("basic_item_id");

        return sb.toString();
    }
}
