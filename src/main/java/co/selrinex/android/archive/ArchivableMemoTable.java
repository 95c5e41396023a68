/*
 * Flips the archive state of the basic items behind a list of memo ids by swapping archived_date
 * and old_archived_date in one SQL UPDATE. The memo-to-item join reported by getItemTable lets
 * loadBasicItemIdsForMemos turn memo ids into basic_items ids. restoreItems and undoRestoreItems
 * run the same swap in opposite directions.
 */
package co.selrinex.android.archive;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.data.BaseEventLoader;

import java.util.ArrayList;
import java.util.List;

public class ArchivableMemoTable extends BaseEventLoader {

    public ArchivableMemoTable(final SQLiteDatabase db) {
        super(db);
    }

    /**
     * The lookup and the update share one transaction, so both see the same memo-to-item mapping.
     * With no matching items, the transaction commits with no change. Restoring twice overwrites
     * the saved date with -1.
     */
    private void updateArchivedDates(final List<Long> memoIds, final boolean toRestore) {
        final List<Long> baseItemsIds = new ArrayList<>();
        try {
            mDatabase.beginTransaction();
            // loadBasicItemIdsForMemos() populates baseItemsIds
            loadBasicItemIdsForMemos(memoIds, baseItemsIds);
            if (baseItemsIds.size() > 0) {
                final String baseItemsValues = SqlUtils.joinIds(baseItemsIds, false);

                final StringBuilder sql = new StringBuilder();
                sql.append("UPDATE ");
                sql.append("basic_items");
                sql.append(" SET ");

                // SQLite evaluates every SET expression against the row as it was before the
                // update, so the first assignment copies the pre-update value even though the
                // second one resets its source in the same statement.
                if (toRestore) { // current -> old, -1 -> current
                    sql.append("old_archived_date").append(" = ").append("archived_date").append(", ");
                    sql.append("archived_date").append(" = ").append(String.valueOf(-1L)).append(" WHERE ");
                } else { // old -> current, -1 -> old
                    sql.append("archived_date").append(" = ").append("old_archived_date").append(", ");
                    sql.append("old_archived_date").append(" = ").append(String.valueOf(-1L)).append(" WHERE ");
                }

                sql.append("_id").append(" IN (").append(baseItemsValues).append(")");
                mDatabase.execSQL(sql.toString());
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    @Override
    protected String getItemTable() {
        // Each memo joins to its basic_items row through memos.basic_item_id; getItemIdColumn
        // names the memos side, so the ids handed in are memo ids, not basic item ids.
        return "basic_items INNER JOIN memos ON basic_items._id=memos.basic_item_id";
    }

    @Override
    protected String getItemIdColumn() {
        return "memos._id";
    }

    public void undoRestoreItems(final List<Long> memoIds) {
        updateArchivedDates(memoIds, false);
    }

    public void restoreItems(final List<Long> memoIds) {
        updateArchivedDates(memoIds, true);
    }

}
