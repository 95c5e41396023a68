/*
 * Builds and runs one SQL select per filter over basic item rows and turns each row into a typed
 * item. Subclasses supply the FROM tables, extra columns, the item factory and the per-row reader.
 * query assembles the column list once. For each filter it joins the date, id and subclass
 * conditions into WHERE, and the two order strings into ORDER BY. Per cursor it calls
 * onCursorLoaded once, then createItem and readRowData per row, after filling the shared title,
 * description, archive, label and attachment fields. Label ids from all rows are resolved together
 * at the end.
 */
package co.selrinex.android.data.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.Label;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventSqlBuilder;
import co.selrinex.android.data.OrderClauses;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public abstract class BaseItemQuery<T extends BasicItemData> {

    protected SQLiteDatabase database;
    private RowIdGenerator helper;
    private AttachmentDao context;
    private SqliteLabelStore options;

    public BaseItemQuery(SQLiteDatabase database, RowIdGenerator helper, AttachmentDao context,
            SqliteLabelStore options) {
        this.database = database;
        this.helper = helper;
        this.context = context;
        this.options = options;
    }

    protected abstract String fromClause();

    /**
     * The IN clause built from itemIds is applied to this column. Because this returns null,
     * subclasses queried with itemIds set return their own id column.
     */
    protected String idColumnName() {
        return null;
    }

    /**
     * The returned text is appended after filterClause's result in ORDER BY, separated by a comma;
     * empty adds nothing.
     */
    protected String extraSelection(ScheduledItem filter) {
        return "";
    }

    protected abstract void appendColumns(StringBuilder columns);

    protected abstract T createItem(Cursor c);

    protected abstract void readRowData(Cursor cursor, long itemId, T item);

    /**
     * Called once per non-empty cursor, before any row is read, so subclasses can cache column
     * indexes for readRowData.
     */
    abstract void onCursorLoaded(Cursor c);

    /**
     * The returned text is added to the WHERE condition with AND, not to ORDER BY; empty adds
     * nothing.
     */
    protected String sortClause(ScheduledItem filter) {
        return "";
    }

    protected String dateClause(ScheduledItem filter, long maxDate) {
        return EventSqlBuilder.buildEventFilterClause(filter, maxDate, options);
    }

    /**
     * The returned text starts the ORDER BY part.
     */
    protected String filterClause(ScheduledItem filter) {
        return OrderClauses.getListOrder(filter);
    }

    /**
     * Joins two WHERE fragments with AND, skipping whichever is empty: ("a", "b") gives "a AND b",
     * ("a", "") gives "a" and ("", "b") gives "b".
     */
    private String joinConditions(String base, String extra) {
        if (base.length() > 0 && extra.length() > 0)
            base = base + " AND " + extra;
        else if (extra.length() != 0)
            base = extra;
        return base;
    }

    /**
     * Orders label ids by the names of their Label values in the map; when either id has no Label,
     * the left one is reported as smaller.
     */
    private static class ReminderOrderComparator implements Comparator<Long> {

        private HashMap<Long, Label> reminderMap;

        public ReminderOrderComparator(HashMap<Long, Label> reminders) {
            this.reminderMap = reminders;
        }

        @Override
        public int compare(Long lhs, Long rhs) {
            Label left = reminderMap.get(lhs);
            Label right = reminderMap.get(rhs);
            return left != null && right != null ? left.getName().compareTo(
                    right.getName()) : -1;
        }
    }

    /**
     * When non-null, rows are limited to these ids through an IN clause on idColumnName. The value
     * stays set for later queries on the instance.
     */
    protected List<Long> itemIds = null;

    void setItemIds(List<Long> ids) {
        itemIds = ids;
    }

    /**
     * Orders items by the position of their entry id in itemIds, so itemIds must be set. An id not
     * in the list has position -1 and sorts first.
     */
    class ItemIdOrderComparator implements Comparator<BasicItemData> {
        @Override
        public int compare(BasicItemData lhs, BasicItemData rhs) {
            long lid = lhs.getEntryId();
            long rid = rhs.getEntryId();
            if (lid == rid)
                return 0;

            return itemIds.indexOf(lid) < itemIds.indexOf(rid) ? -1 : 1;
        }
    }

    /**
     * Each filter runs its own select and appends every matching row, so a row matching two
     * filters appears twice.
     */
    public ItemList<T> query(long maxDate, ScheduledItem... filter) {
        ItemResultList<T> result = new ItemResultList<T>();
        // The distinct subquery adds at most one row per item. A null join column means the item
        // has no attachment that is not marked for removal.
        String from = fromClause()
                + " LEFT JOIN (SELECT DISTINCT attachments.basic_item_id FROM attachments WHERE marked_for_removal=0 ) AS dist_attach_item_ids ON basic_items._id = dist_attach_item_ids.basic_item_id";

        StringBuilder columns = new StringBuilder();
        columns.append("basic_items._id").append(" AS basic_item_full_id, ").append(
                "title").append(", ").append(
                "description").append(", ").append(
                "archived_date").append(", ").append(
                "dist_attach_item_ids.").append("basic_item_id").append(
                " AS dist_attach_item_ids_basic_item_id");
        appendColumns(columns);

        for (ScheduledItem f : filter) {
            String where = dateClause(f, maxDate);

            if (itemIds != null)
                where = joinConditions(where, EventSqlBuilder.buildInClause(
                        itemIds, idColumnName()));
            where = joinConditions(where, sortClause(f));

            String order = filterClause(f);
            String extended = extraSelection(f);
            if (order.length() > 0 && extended.length() > 0)
                order = order + ", " + extended;
            else if (extended.length() != 0)
                order = extended;

            String sql;
            if (order.length() > 0)
                sql = SqlUtils.buildSelectOrdered(columns.toString(), from,
                        where, order);
            else
                sql = SqlUtils.buildSelect(columns.toString(), from, where);

            Cursor c = null;
            try {
                c = database.rawQuery(sql, null);
                // Leaving through continue still runs the finally block, so an empty cursor is
                // closed too.
                if (c == null || c.getCount() <= 0)
                    continue;

                int idIndex = c.getColumnIndex("basic_item_full_id");
                int titleIndex = c.getColumnIndex("title");
                int descriptionIndex = c
                        .getColumnIndex("description");
                int archivedIndex = c
                        .getColumnIndex("archived_date");
                int attachIndex = c
                        .getColumnIndex("dist_attach_item_ids_basic_item_id");

                onCursorLoaded(c);
                while (c.moveToNext()) {
                    T item = createItem(c);
                    long basicId = c.getLong(idIndex);

                    item.setTitle(c.getString(titleIndex));
                    item.setDescription(c.getString(descriptionIndex));
                    // An archived_date of -1 marks an item that is not archived; any other value,
                    // 0 included, counts as archived.
                    boolean archived = c.getLong(archivedIndex) != -1;
                    item.setArchived(archived);
                    List<Long> reminderIds = options.getLabelIdsForItem(basicId);
                    if (reminderIds != null && !reminderIds.isEmpty()) {
                        item.setLabelIds(reminderIds);
                        for (long reminderId : reminderIds) {
                            // Only the keys are recorded here, mapped to null; the labels are
                            // looked up once for the whole result after all filters have run.
                            result.reminders.put(reminderId, null);
                        }
                    }

                    item.setHasAttachments(!c.isNull(attachIndex));

                    readRowData(c, basicId, item);
                    result.add(item);
                }
            } finally {
                if (c != null)
                    c.close();
            }
        }

        // fillLabelsById receives every collected id at once. The comparator then sorts each
        // item's label id list in place by label name.
        if (result.reminders != null && result.reminders.size() > 0) {
            options.fillLabelsById(result.reminders);
            ReminderOrderComparator comparator = new ReminderOrderComparator(
                    result.reminders);
            for (BasicItemData item : result) {
                List<Long> list = item.getLabelIds();
                if (list == null || list.size() <= 0)
                    continue;
                Collections.sort(list, comparator);
            }
        }
        return result;
    }
}
