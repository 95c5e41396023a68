/*
 * Loads one stored item by id into an ExtendedItemData that a subclass creates. execute joins the
 * subclass's tables, selects the shared basic_items columns plus whatever appendColumns adds, and
 * filters with getWhereClause. A result is accepted only when exactly one row comes back. The
 * common fields are filled from that row, attachments and labels are fetched by the basic item row
 * id, and bindItem then reads the subclass-specific columns.
 */
package co.selrinex.android.data.db.item;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.SqliteLabelStore;

public abstract class BasicItemQuery {
    protected SQLiteDatabase database;

    /**
     * Fetches the loaded item's attachments, keyed by the basic item id.
     */
    protected AttachmentDao filter;
    /**
     * Fills the loaded item's labels, also keyed by the basic item id.
     */
    protected SqliteLabelStore listener;

    public BasicItemQuery(SQLiteDatabase db,
                           AttachmentDao filter1,
                           SqliteLabelStore filter2)
    {
        database = db;
        filter = filter1;
        listener = filter2;
    }

    /**
     * Returns null when the query gives zero rows or more than one. The cursor is closed in the
     * finally block even if a setter or bindItem throws.
     */
    public ExtendedItemData execute(long id) {
        String from = getTableJoin();
        StringBuilder sb = new StringBuilder();

        sb.append("basic_items._id");
        sb.append(" AS ");
        sb.append("basic_item_id_full");
        sb.append(", ");
        sb.append("title");
        sb.append(", "); sb.append("description");

        sb.append(", ");
        sb.append("creation_date");

        sb.append(", ");
        sb.append("archived_date");

        sb.append(", ");
        sb.append("last_modified_date");

        // Subclass columns follow last_modified_date, so each one must begin with its own comma
        // separator.
        appendColumns(sb);

        String where = getWhereClause(id);

        String sql = SqlUtils.buildSelect(sb.toString(), from, where);

        ExtendedItemData item = null;
        Cursor c = null;

        try {
            c = database.rawQuery(sql, null);
            if (c != null && c.moveToFirst() && c.getCount() == 1) {
                item = createItem();

                int idx;

                // The entry id is the id passed in, which subclasses match against their own table
                // (memos, tasks or projects), not the basic_items id read just below.
                item.setEntryId(id);

                long bid = c.getLong(
                        c.getColumnIndex("basic_item_id_full"));

                idx = c.getColumnIndex("title");
                item.setTitle(c.getString(idx));

                idx = c.getColumnIndex("description");
                item.setDescription(c.getString(idx));

                idx = c.getColumnIndex("creation_date");
                item.setCreationDate(c.getLong(idx));

                idx = c.getColumnIndex("archived_date");
                item.setArchivedDate(c.getLong(idx));

                idx = c.getColumnIndex("last_modified_date");
                item.setLastModifiedDate(c.getLong(idx));

                AttachmentDao.QueryOptions opts = new AttachmentDao.QueryOptions();

                opts.setBasicItemId(bid);

                filter.queryAttachmentsByOptions(
                        item.getAttachments(),
                        opts);

                listener.fillLabelsForItem(bid, item.getLabels());

                // bindItem runs last so overrides can rely on the fields above, such as the entry
                // id, being set already.
                bindItem(c, item);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return item;
    }

    protected abstract ExtendedItemData createItem();

    protected abstract String getWhereClause(long id);

    protected abstract void bindItem(Cursor c, ExtendedItemData item);

    protected abstract void appendColumns(final StringBuilder sb);
    protected abstract String getTableJoin();
}
