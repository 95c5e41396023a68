/*
 * Collects the ids of items that match one or more filter selections. For each selection, queryIds
 * combines an event filter clause with getCriteriaSelection and the list order with
 * getExtraSelection. It then builds a select over getTableJoin and reads one id per row through
 * the subclass's readColumnIndexes and readId. Subclasses supply the columns, the join and the id
 * extraction; the two hooks for extra SQL default to empty strings.
 */
package co.selrinex.android.items.idlists;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.data.EventSqlBuilder;
import co.selrinex.android.data.OrderClauses;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterQueryBase {
    protected SQLiteDatabase database;

    private SqliteLabelStore itemFilter;

    public FilterQueryBase(SQLiteDatabase db,
                            SqliteLabelStore filter)
    {
        database = db;
        itemFilter = filter;
    }

    protected abstract void appendColumns(final StringBuilder sb);
    protected abstract void readColumnIndexes(Cursor c);
    protected abstract long readId(Cursor c);
    protected abstract String getTableJoin();

    protected String getExtraSelection(ScheduledItem sel) {
        return "";
    }

    protected String getCriteriaSelection(ScheduledItem sel) {
        return "";
    }

    /**
     * Ids are appended in selection order without removing duplicates, so an item matching two
     * selections appears twice. No selections give an empty list.
     */
    public List<Long> queryIds(ScheduledItem... selections) {
        List<Long> ids = new ArrayList<>();

        StringBuilder columns = new StringBuilder();
        columns.append("basic_items._id");

        appendColumns(columns);

        for (ScheduledItem sel : selections) {
            String filter = EventSqlBuilder.buildEventFilterClause(sel, -1,
                    itemFilter);

            String criteria = getCriteriaSelection(sel);

            // With filter "a" and criteria "b" the WHERE clause becomes "a AND b". When only one
            // is non-empty, that one is used alone.
            if (filter.length() > 0 && criteria.length() > 0) {
                filter += " AND " + criteria;
            } else if (criteria.length() != 0) {
                filter = criteria;
            }

            String order = getFilterCriteria(sel);

            String extra = getExtraSelection(sel);

            // Likewise, order "x" plus extra "y" gives "x, y", and the extra ordering only breaks
            // ties.
            if (order.length() > 0 && extra.length() > 0) {
                order += ", " + extra;
            } else if (extra.length() != 0) {
                order = extra;
            }

            String from = getTableJoin();

            String sql;

            if (order.length() > 0) {
                sql = SqlUtils.buildSelectOrdered(
                        columns.toString(),
                        from,
                        filter,
                        order);
            }
            else {
                sql = SqlUtils.buildSelect(columns.toString(), from, filter);
            }

            Cursor c = null;

            try {
                c = database.rawQuery(sql, null);
                if (c != null && c.getCount() > 0) {
                    // Column indexes are cached once per cursor, before the loop, because readId
                    // uses them for every row.
                    readColumnIndexes(c);

                    // moveToNext starts from the position before the first row, so it visits every
                    // row.
                    while (c.moveToNext()) {
                        long id = readId(c);

                        ids.add(id);
                    }
                }
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return ids;
    }

    protected String getFilterCriteria(ScheduledItem sel) {
        return OrderClauses.getListOrder(sel);
    }
}
