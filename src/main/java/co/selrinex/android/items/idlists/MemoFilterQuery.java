/*
 * Lists memo ids. It joins memos to basic_items, adds memos._id under an alias and returns that
 * alias's value for each row, with no criteria or ordering beyond FilterQueryBase's defaults.
 */
package co.selrinex.android.items.idlists;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.data.SqliteLabelStore;

public class MemoFilterQuery extends FilterQueryBase {
    /**
     * Set by readColumnIndexes for each cursor before readId reads it.
     */
    private int memoIdIndex;

    public MemoFilterQuery(SQLiteDatabase db,
                            SqliteLabelStore filter)
    {
        super(db, filter);
    }

    @Override
    protected void appendColumns(final StringBuilder sb) {
        sb.append(", ");
        // The alias keeps this id apart from the basic_items._id column that is selected first.
        sb.append("memos._id");
        sb.append(" AS ");
        sb.append("memo_full_id");
    }

    @Override
    protected void readColumnIndexes(Cursor c) {
        memoIdIndex = c.getColumnIndex("memo_full_id");
    }

    @Override
    protected long readId(Cursor c) {
        return c.getLong(memoIdIndex);
    }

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
