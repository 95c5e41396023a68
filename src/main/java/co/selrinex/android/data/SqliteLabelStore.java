/*
 * Stores labels in the labels table and links them to items through basic_items_labels, with
 * label_order holding the user's ordering. A new label gets the current row count as its order,
 * deleting shifts later labels down by one, and moveLabel shifts the range in between; these keep
 * orders a dense run from 0 if they start that way. Name clashes are checked in code before add
 * and update. The instance caches the ids last written to labels_filter so setLabelFilter rewrites
 * that table only on change. Row ids come from the RowIdGenerator.
 */
package co.selrinex.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.Label;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.backup.TableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SqliteLabelStore implements LabelStore {

    private SQLiteDatabase database;
    private RowIdGenerator idGenerator;
    /**
     * Ids last written to labels_filter. The set starts empty, so a first setLabelFilter call with
     * an empty list finds nothing changed and writes nothing.
     */
    private HashSet<Long> filterIds = new HashSet<Long>();

    public SqliteLabelStore(SQLiteDatabase database, RowIdGenerator idGenerator) {
        this.idGenerator = idGenerator;
        this.database = database;
    }

    private enum LabelOrdering {
        ORDERINGS_LABELS_ORDER,
        ORDERINGS_ALPHABETICAL
    }

    /**
     * Shared reader for getAllLabels and getLabelsByIds. whereClause is written into the SQL, and
     * ordering picks label_order or name. Any failure is wrapped in AttachmentDaoException, and an
     * empty result gives an empty list, not null.
     */
    private List<Label> queryLabels(
            String whereClause,
            LabelOrdering ordering) throws AttachmentDaoException {
        final String sql =
                SqlUtils.buildSelectOrdered(
                        "_id, name, color",
                        "labels",
                        whereClause,
                        ordering == LabelOrdering.ORDERINGS_ALPHABETICAL
                                ? "name ASC"
                                : "label_order ASC");

        Cursor cursor = null;
        List<Label> labels = new ArrayList<Label>();

        try {
            cursor = database.rawQuery(sql, null);

            if (cursor != null) {

                final int colIdxId = cursor.getColumnIndex("_id");
                final int colIdxName = cursor.getColumnIndex("name");
                final int colIdxColor = cursor.getColumnIndex("color");

                while (cursor.moveToNext()) {
                    Label label = new Label();
                    label.setEntryId(cursor.getLong(colIdxId));
                    label.setName(cursor.getString(colIdxName));
                    label.setColor(cursor.getInt(colIdxColor));
                    labels.add(label);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new AttachmentDaoException("getLabelList failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return labels;
    }

    @Override
    public List<Label> getAllLabels() throws AttachmentDaoException {
        // The always-true where clause matches every row, so all labels come back in user order.
        return queryLabels("1=1", LabelOrdering.ORDERINGS_LABELS_ORDER);
    }

    @Override
    public List<Label> getLabelsByIds(List<Long> labelIds) throws AttachmentDaoException {
        String selection = "labels._id IN ("
                + SqlUtils.joinIds(labelIds, false) + ")";
        // Labels come back sorted by name, not in the order of labelIds, and ids with no row are
        // simply absent.
        return queryLabels(selection, LabelOrdering.ORDERINGS_ALPHABETICAL);
    }

    @Override
    public long updateLabel(final Label label) throws AttachmentDaoException {
        String sql =
                SqlUtils.buildSelect("_id", "labels", "name=?");

        Cursor cursor = null;
        long affectedRows = -1;
        // The name check and the update run inside one transaction and are committed together.
        database.beginTransaction();
        try {
            cursor = database.rawQuery(sql, new String[] {label.getName()});

            // the name is available when no label uses it, or only this label does
            boolean nameIsAvailable = true;

            if (cursor != null && cursor.getCount() >= 1) {
                // The name counts as free only if exactly one row has it and that row is this
                // label. Renaming label 4 to its own current name passes; a name held by label 7
                // fails and leaves the row unchanged.
                nameIsAvailable =
                        cursor
                                .moveToFirst()
                                && cursor.getCount() == 1
                                && cursor.getLong(cursor
                                        .getColumnIndex("_id")) == label.getEntryId();
            }

            if (nameIsAvailable) {
                ContentValues dbValues = new ContentValues();
                dbValues.put("name", label.getName());
                dbValues.put("color", label.getColor());

                String whereClause = "_id=?";

                affectedRows =
                        database.update("labels", dbValues, whereClause, new String[] {String
                                .valueOf(label.getEntryId())});
            }

            // The transaction is marked successful even when the name is taken, since nothing was
            // written in that case.
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            throw new AttachmentDaoException("updateLabel() failed", e);
        } finally {
            database.endTransaction();

            if (cursor != null) {
                cursor.close();
            }
        }

        return affectedRows;
    }

    @Override
    public long addLabel(final Label label) throws AttachmentDaoException {
        String sql =
                SqlUtils.buildSelect("color", "labels", "name=?");

        Cursor cursor = null;
        long rowId = -1;
        database.beginTransaction();
        try {
            cursor = database.rawQuery(sql, new String[] {label.getName()});

            // the selected label name is already in use
            if (cursor != null && cursor.getCount() >= 1) {
                rowId = -1;
            } else {
                // The new label's order is the current row count, placing it last; with labels at
                // orders 0, 1 and 2, the new one gets 3.
                long label_order = SqlUtils.countRows(database, "labels", null);

                // Ids come from the generator rather than from SQLite, and insertOrThrow turns an
                // insert failure into an exception that the catch below wraps.
                long labelId = idGenerator.nextRowId(TableType.LABEL);

                ContentValues dbValues = new ContentValues();

                dbValues.put("_id", labelId);
                dbValues.put("name", label.getName());
                dbValues.put("color", label.getColor());
                dbValues.put("label_order", label_order);

                rowId = database.insertOrThrow("labels", null, dbValues);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new AttachmentDaoException("addLabel failed", e);
        } finally {
            database.endTransaction();

            if (cursor != null) {
                cursor.close();
            }
        }

        return rowId;
    }

    /**
     * Reads the label_order of one label. A missing id raises AttachmentDaoException, and an
     * SQLException is wrapped in one.
     */
    private int getLabelOrder(long labelId) throws AttachmentDaoException {
        Cursor cursor = null;
        final String sql =
                SqlUtils.buildSelect(
                        "label_order",
                        "labels",
                        "_id=?");

        int order;

        try {
            cursor =
                    database.rawQuery(sql,
                            new String[] {String.valueOf(labelId)});

            if (cursor == null || cursor.getCount() < 1) {
                throw new AttachmentDaoException(
                        "getLabelOrderByLabelId() failed. label id wasn't found" + labelId);
            }

            cursor.moveToFirst();

            final int colIdxLabelOrder = cursor.getColumnIndex("label_order");

            order = (int)cursor.getLong(colIdxLabelOrder);

        } catch (SQLException e) {
            throw new AttachmentDaoException("getLabelOrderByLabelId() failed. " + labelId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return order;
    }

    @Override
    public void deleteLabels(final List<Long> labelIds) throws AttachmentDaoException {
        // Exactly one id is accepted; an empty list or two or more ids throw before any
        // transaction starts.
        if (labelIds.size() != 1) {
            throw new AttachmentDaoException("deleteLabels() failed. unexpected number of labels:"
                    + labelIds.size());
        }

        database.beginTransaction();
        try {

            long labelId = labelIds.get(0);

            // The order is read before the delete, because the row is gone afterward and the shift
            // below needs it.
            int label_order = getLabelOrder(labelId);

            String whereClause = "_id IN (" + SqlUtils.joinIds(labelIds, false) + ")";

            try {
                database.delete("labels", whereClause, null);
            } catch (Exception e) {
                e.printStackTrace();
                throw new AttachmentDaoException("deleteLabels() failed while deleting", e);
            }

            // Closes the gap left by the deleted label: deleting order 2 out of 0..4 moves orders
            // 3 and 4 down to 2 and 3.
            String updateOrderStatement =
                    "UPDATE labels SET label_order = (label_order - 1) WHERE label_order > "
                            + label_order;

            try {
                database.execSQL(updateOrderStatement);
            } catch (Exception e) {
                e.printStackTrace();
                throw new AttachmentDaoException("deleteLabels() failed. updating order", e);
            }

            // If any step threw, this is skipped and endTransaction rolls back the delete and the
            // shift together.
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void moveLabel(int sourceLabelOffset, int destLabelOffset) throws AttachmentDaoException {

        if (sourceLabelOffset == destLabelOffset) {
            return;
        }

        database.beginTransaction();
        try {

            ContentValues dbValues = new ContentValues();

            int temporaryLabelOrder = -1;
            dbValues.put("label_order", temporaryLabelOrder);
            String whereClause = "label_order =? ";
            try {
                database.update("labels", dbValues, whereClause,
                        new String[] {String.valueOf(sourceLabelOffset)});
            } catch (Exception e) {
                throw new AttachmentDaoException(
                        "changeLabelOrderLocation() failed on first update");
            }

            String updateOrderStatement = "";
            // Moving from 1 to 4 shifts orders 2..4 down to 1..3 and the label lands at 4; moving
            // from 4 to 1 shifts orders 1..3 up to 2..4 and the label lands at 1.
            if (sourceLabelOffset < destLabelOffset) {
                // move down
                updateOrderStatement = "UPDATE labels SET label_order = (label_order - 1) WHERE label_order <= "
                        + destLabelOffset
                        + " AND label_order > " + sourceLabelOffset;

            } else {
                // move up
                updateOrderStatement = "UPDATE labels SET label_order = (label_order + 1) WHERE label_order >= "
                        + destLabelOffset
                        + " AND label_order < "
                        + sourceLabelOffset;
            }

            try {
                database.execSQL(updateOrderStatement);
            } catch (Exception e) {
                e.printStackTrace();
                throw new AttachmentDaoException("changeLabelOrderLocation() second update", e);
            }

            // dbValues is reused, and putting label_order again replaces the -1 with the
            // destination.
            dbValues.put("label_order", destLabelOffset);
            whereClause = "label_order = -1 ";
            try {
                database.update("labels", dbValues,
                        whereClause, null);
            } catch (Exception e) {
                throw new AttachmentDaoException("changeLabelOrderLocation() failed on third update");
            }

            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes the links between one item and the given labels; ids that are not linked match no
     * row and change nothing.
     */
    public void removeLabelsFromItem(long itemId, List<Long> labelIds) {

        final String whereClause =
                "label_id IN (" + SqlUtils.joinIds(labelIds, false) + ")"
                        + " AND basic_item_id=?";

        database.delete("basic_items_labels", whereClause,
                new String[] {String.valueOf(itemId)});
    }

    /**
     * Inserts one link row per label in a single INSERT ... SELECT statement. Each SELECT carries
     * a fresh id from the generator plus the label id and item id as quoted literals. labelIds
     * must hold at least one id, since an empty list leaves the INSERT with no SELECT.
     */
    public void addLabelsToItem(long itemId, List<Long> labelIds) {

        StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO '");

        // table to insert into
        sql.append("basic_items_labels");
        sql.append("'");

        int count = labelIds.size();

        // one SELECT per label, joined by UNION
        for (int i = 0; i < count; i++) {
            long labelFullId = idGenerator.nextRowId(TableType.BASIC_ITEMS_LABELS);

            // Only the first SELECT carries the AS aliases; each UNION SELECT after it takes its
            // column names from that first one. UNION drops duplicate rows, but every row has its
            // own generated _id, so none are dropped.
            if (i == 0) {
                // the first SELECT names the columns
                sql.append(" SELECT '");
                sql.append(labelFullId);
                sql.append("' AS '");
                sql.append("_id");

                sql.append("', '");
                sql.append(labelIds.get(i));
                sql.append("' AS '");
                sql.append("label_id");

                sql.append("', '");
                sql.append(itemId);
                sql.append("' AS '");
                sql.append("basic_item_id");
                sql.append("'");
            } else {
                sql.append(" UNION SELECT '");
                sql.append(labelFullId);
                sql.append("', '");
                sql.append(labelIds.get(i));
                sql.append("' , '");
                sql.append(itemId);
                sql.append("'");
            }
        }

        database.execSQL(sql.toString());
    }

    /**
     * The map's keys are the ids to look up, and its values are the output. Each key with a
     * matching row gets a Label freshly read from the database, and keys with no row keep their
     * existing value.
     */
    public void fillLabelsById(HashMap<Long, Label> labelDict) {
        
        final String selection =
                "labels._id IN ("
                        + SqlUtils.joinIds(labelDict.keySet(), false) + ")";

        final String sql =
                SqlUtils.buildSelect("labels._id AS label_full_id, name, color", "labels", selection);

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, null);

            if (null != cursor) {

                final int colIdxId = cursor.getColumnIndex("label_full_id");
                final int colIdxName = cursor.getColumnIndex("name");
                final int colIdxColor = cursor.getColumnIndex("color");

                while (cursor.moveToNext()) {
                    Label label = new Label();
                    label.setEntryId(cursor.getLong(colIdxId));
                    label.setName(cursor.getString(colIdxName));
                    label.setColor(cursor.getInt(colIdxColor));

                    labelDict.put(label.getEntryId(), label);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Appends the labels linked to itemId, sorted by name. The list is not cleared first, and an
     * item without labels leaves it unchanged.
     */
    public void fillLabelsForItem(long itemId, List<Label> list) {
        Cursor cursor = null;

        final String selection = "basic_item_id = ?";

        final String sql =
                SqlUtils.buildSelectOrdered("labels._id AS label_full_id, name, color",
                        "basic_items_labels INNER JOIN labels ON label_id = labels._id", selection,
                        "name ASC");

        try {
            cursor = database.rawQuery(sql, new String[] {String.valueOf(itemId)});

            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Label label = new Label();
                    label.setEntryId(cursor.getLong(cursor.getColumnIndex("label_full_id")));
                    label.setName(cursor.getString(cursor.getColumnIndex("name")));
                    label.setColor((int)cursor.getLong(cursor.getColumnIndex("color")));
                    list.add(label);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the ids of the labels of an item, or null if it has none
     */
    public List<Long> getLabelIdsForItem(long itemId) {
        
        final String sql =
                SqlUtils.buildSelect(
                        "label_id",
                        "basic_items_labels",
                        "basic_item_id = ?");

        Cursor cursor = null;

        List<Long> list = null;

        try {
            cursor =
                    database.rawQuery(sql,
                            new String[] {String.valueOf(itemId)});

            if (cursor != null && cursor.getCount() > 0) {

                // Sizing the list from the row count means it need not grow while it is filled.
                list = new ArrayList<Long>(cursor.getCount());

                final int colIdxLabelId = cursor.getColumnIndex("label_id");

                while (cursor.moveToNext()) {
                    list.add(cursor.getLong(colIdxLabelId));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Rewrites labels_filter to hold labelIds, but only when they differ from the cached
     * filterIds. The check compares size and then membership, so the same ids in another order
     * count as unchanged. With repeated ids, [5, 5] against a cached {5, 6} also counts as
     * unchanged.
     */
    public void setLabelFilter(List<Long> labelIds) {

        boolean changed = false;
        final int labelsCount = labelIds.size();

        // label group is changed when the sizes are not equal, or any ids are
        // changed
        if (filterIds.size() != labelsCount) {
            changed = true;
        } else {
            for (long labelId : labelIds) {
                if (!filterIds.contains(labelId)) {
                    changed = true;
                    break;
                }
            }
        }

        if (!changed) {
            return;
        }

        // delete all rows from the labels_filter table
        database.delete("labels_filter", null, null);

        // fill the labels_filter table
        ContentValues dbValues = new ContentValues();
        // One ContentValues is reused; each pass overwrites both keys before inserting and takes a
        // fresh _id from the generator.
        for (int i = 0; i < labelsCount; i++) {
            long rowId = idGenerator.nextRowId(TableType.LABELS_FILTER);
            dbValues.put("_id", rowId);
            dbValues.put("label_id", labelIds.get(i));
            database.insertOrThrow("labels_filter", null, dbValues);
        }

        // make sure filter ids are also in sync
        filterIds.clear();
        filterIds.addAll(labelIds);
    }
}
