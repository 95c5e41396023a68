/*
 * Gathers static helpers that build SQL text by string concatenation and run small queries or
 * updates on an SQLiteDatabase the caller passes in; the class keeps no state of its own.
 * countRows and countOrMaxId catch every exception and report failure as -1, whereas loadItemRef
 * closes its cursor and lets exceptions propagate. toSqlStrings and joinIds turn collections into
 * comma-separated lists, which clearPriorities and setDoable embed unquoted into IN clauses on
 * extended_items. buildUpdateWithTmp emits one WITH ... UPDATE statement in which the first column
 * is the key used to match rows.
 */
package co.selrinex.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.Priority;
import co.selrinex.android.model.AdvancedItemDataExtended;
import co.selrinex.android.model.TableEntry;

import debug.assertions.Assertions;

import java.util.Collection;
import java.util.List;

/**
 * Utility functions for one-off DB queries.
 */
public final class SqlUtils {
    /**
     * Counts all rows when where is null, otherwise only the rows matching the raw clause. Returns
     * -1 if the query throws. The count is read with getInt, so it is limited to the int range.
     */
    public static long countRows(SQLiteDatabase db, String table, String where) {
        String query = "SELECT count(*) FROM " + table;
        if (where != null) {
            query += " WHERE " + where;
        }

        long count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns 0 when no row matches, otherwise the largest _id among the
     * matching rows; -1 when the query fails or yields no result.
     */
    public static long countOrMaxId(SQLiteDatabase db, String table, String where) {
        String cQuery = "SELECT COUNT(*) FROM " + table;
        String mQuery = "SELECT MAX(_id) FROM " + table;
        if (where != null) {
            cQuery += " WHERE " + where;
            mQuery += " WHERE " + where;
        }

        // Starts at -1 so that a thrown query or a cursor with no first row both leave the
        // documented -1.
        long maxId = -1;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(cQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                long count = cursor.getLong(0);
                // Zero matches are answered without running the MAX query, giving 0 rather than
                // reading MAX over an empty set.
                if (count == 0) {
                    maxId = 0;
                } else {
                    // The first cursor is closed before the variable is reused, because the
                    // finally block closes only whichever cursor the variable holds at the end.
                    cursor.close();
                    cursor = db.rawQuery(mQuery, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        maxId = cursor.getLong(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return maxId;
    }

    /**
     * The WHERE keyword is always appended, so where must be a non-empty clause. Nothing here
     * checks for null, which would be concatenated as the text null.
     */
    public static String buildSelect(String columns, String table, String where) {
        return "SELECT " + columns + " FROM " + table + " WHERE " + where;
    }

    public static String buildSelectOrdered(String columns, String table, String where, String orderBy) {
        return "SELECT " + columns + " FROM " + table + " WHERE " + where + " ORDER BY " + orderBy;
    }
    
    /**
     * The defaults of -1 and Priority.INVALID are what loadItemRef returns when the id's type is
     * neither task nor project, or when the query does not yield exactly one row.
     */
    public static class ItemRef {
        public long itemId = -1;
        public long extendedItemId = -1;
        public Priority priority = Priority.INVALID;
    }

    public static ItemRef loadItemRef(SQLiteDatabase db, long itemId) {
        ItemRef ref = new ItemRef();
        
        String tables = null;
        String where = null;
        
        // The table chain is picked from the type encoded in the id. Any type other than TASK or
        // PROJECT leaves tables null and skips the query.
        ItemType type = ItemType.fromId(itemId);
        if (type == ItemType.TASK) {
            tables = "basic_items INNER JOIN extended_items ON basic_items._id = extended_items.basic_item_id INNER JOIN tasks ON extended_items._id=tasks.extended_item_id";
            where = "tasks._id=?";
        } else if (type == ItemType.PROJECT) {
            tables = "basic_items INNER JOIN extended_items ON basic_items._id = extended_items.basic_item_id INNER JOIN projects ON extended_items._id=projects.extended_item_id";
            where = "projects._id=?";
        }
        
        if (tables != null) {
            String columns = "basic_items._id AS basic_item_full_id, extended_items._id AS extended_item_full_id, primary_priority_5";
            
            String query = buildSelect(columns, tables, where);
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query, new String[] { String.valueOf(itemId) });
                // The reference is filled only when exactly one row matches; zero or several
                // matches keep the defaults.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
                    ref.itemId = cursor.getLong(cursor.getColumnIndex("basic_item_full_id"));
                    ref.extendedItemId = cursor.getLong(cursor.getColumnIndex("extended_item_full_id"));
                    // The stored column is treated as a Priority ordinal; a stored 2, for example,
                    // maps to Priority.values()[2].
                    ref.priority = Priority.values()[(int) cursor.getLong(cursor.getColumnIndex("primary_priority_5"))];
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        return ref;
    }

    /**
     * Each element's toString is used in iteration order. For example, [3, 7] becomes 3 and 7, or
     * "3" and "7" when addQuotes is set.
     */
    public static <T> String[] toSqlStrings(Collection<T> collection, boolean addQuotes) {
        String[] strings = new String[collection.size()];
        int i = 0;
        for (T item : collection) {
            if (addQuotes) {
                strings[i++] = "\"" + item.toString() + "\"";
            } else {
                strings[i++] = item.toString();
            }
        }
        return strings;
    }
    
    public static long getParentId(AdvancedItemDataExtended parent) {
        // Returns -1 when the parent has no hosting project, otherwise that project's entry id.
        long parentId = -1;
        TableEntry project = parent.getHostingProject();
        if (project != null) {
            parentId = project.getEntryId();
        }
        return parentId;
    }

    /**
     * Resets both secondary priority columns to the INVALID ordinal for the given extended_items
     * ids, which are joined unquoted into the IN list.
     */
    public static void clearPriorities(SQLiteDatabase db, List<Long> itemIds) {
        ContentValues values = new ContentValues();
        values.put("secondary_priority_3", Priority.INVALID.ordinal());
        values.put("secondary_priority_5", Priority.INVALID.ordinal());
        db.update("extended_items", values, "_id IN (" + SqlUtils.joinIds(itemIds, false) + ")", null);
    }
    
    /**
     * For example, [4, 9] with quoteStrings false yields 4,9.
     */
    public static <T> String joinIds(Collection<T> items, boolean quoteStrings) {
        return TextUtils.join(",", SqlUtils.toSqlStrings(items, quoteStrings));
    }
    
    /**
     * Stores doable as 1 or 0. addWhere is ANDed onto the id filter only when it is non-null and
     * non-empty.
     */
    public static void setDoable(SQLiteDatabase db, Collection<Long> items, boolean doable, String addWhere) {
        ContentValues values = new ContentValues();
        values.put("is_doable", doable ? 1 : 0);
        String where = "_id IN (" + joinIds(items, false) + ")";
        if (addWhere != null && addWhere.length() > 0) {
            where += " AND " + addWhere;
        }
        db.update("extended_items", values, where, null);
    }

    /**
     * Builds an UPDATE that takes its new values from a VALUES table; the first
     * column is the key matching rows of the table to rows of the values.
     */
    public static String buildUpdateWithTmp(String tableName, List<String> columns, List<List<String>> values) {
        // The first column serves only as the key. For table t, columns [_id, a] and rows [[1,
        // 'x'], [2, 'y']], the result is WITH Tmp(_id, a) AS (VALUES(1, 'x'), (2, 'y')) UPDATE t
        // SET a = (SELECT a FROM Tmp WHERE t._id = Tmp._id) followed by WHERE _id IN (SELECT _id
        // FROM Tmp). Values are inserted verbatim, so text must already be quoted as SQL literals.
        String selKey = columns.get(0);
        int sourceColumnsNum = columns.size();
        int sourceRowsNum = values.size();

        StringBuilder sb = new StringBuilder();
        sb.append("WITH Tmp(");
        for (int i=0; i<sourceColumnsNum; i++) {
            sb.append(columns.get(i));
            if (i < sourceColumnsNum - 1) {
                sb.append(", ");
            }
        }
        sb.append(") AS (VALUES");

        for (int i=0; i<sourceRowsNum; i++) {
            List<String> row = values.get(i);

            sb.append("(");

            // Every value row must have exactly as many entries as there are column names.
            Assertions.check(sourceColumnsNum == row.size());

            for (int col=0; col<sourceColumnsNum; col++) {
                sb.append(row.get(col));
                if (col < sourceColumnsNum - 1) {
                    sb.append(", ");
                }
            }

            sb.append(")");
            if (i < sourceRowsNum - 1) {
                sb.append(", ");
            }
        }

        sb.append(") UPDATE ").append(tableName);
        sb.append(" SET ");
        // Starts at 1 so that the key column itself is never assigned, only used for matching.
        for (int j=1; j<sourceColumnsNum; j++) {
            String col = columns.get(j);
            sb.append(col).append(" = (SELECT ").append(col).append(" FROM Tmp WHERE ");
            sb.append(tableName).append(".").append(selKey).append(" = Tmp.").append(selKey).append(") ");
            if (j < sourceColumnsNum - 1) {
                sb.append(", ");
            }
        }

        // Restricts the update to rows whose key appears in Tmp; without this, every other row's
        // columns would be set to NULL by the scalar subquery finding no match.
        sb.append(" WHERE ").append(selKey).append(" IN (SELECT ").append(selKey).append(" FROM Tmp)");
        return sb.toString();
    }
}
