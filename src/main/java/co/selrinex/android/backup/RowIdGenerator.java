/*
 * Hands out row ids per table, counting up from each table's largest id, which is read once at
 * construction inside one transaction. An empty table is seeded with its type code shifted into
 * the top byte plus 128, so TASK (code 4) first gets 4·2^56 + 129.
 */
package co.selrinex.android.backup;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.database.SqlUtils;

import java.util.HashMap;

// Row ids carry their table type in the top byte.
public class RowIdGenerator {

    private final HashMap<TableType, Long> maxRowIds = new HashMap<>();

    public RowIdGenerator(SQLiteDatabase database) {
        database.beginTransaction();
        try {
            for (TableType tableType : TableType.values()) {
                long maxRowId = SqlUtils.countOrMaxId(database, TableType.getTableName(tableType), null);
                // -1 marks a failed lookup. Only labels_filter may fail, and it is then treated as
                // empty.
                if (maxRowId == -1) {
                    if (tableType != TableType.LABELS_FILTER) {
                        throw new IllegalStateException("failed to get max id for table:" + TableType.getTableName(tableType));
                    } else {
                        maxRowId = 0;
                    }
                }

                maxRowIds.put(tableType, maxRowId == 0 ? toRowIdBase(tableType, 128) : maxRowId);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Synchronized so concurrent callers never get the same id. Every table has an entry because
     * the constructor fills one for each TableType.
     */
    public synchronized long nextRowId(TableType tableType) {
        long ret = maxRowIds.get(tableType) + 1;
        // Catches a wrap past Long.MAX_VALUE into negative values.
        if (ret <= 0) {
            throw new IllegalStateException("unexpected rowId:" + ret + " for table:" + tableType);
        }

        maxRowIds.put(tableType, ret);

        return ret;
    }

    public static TableType tableTypeOf(long rowId) {
        // Arithmetic shift, so a negative id yields a negative code, which fromValue rejects.
        return TableType.fromValue((int) (rowId >> 56));
    }

    private static long toRowIdBase(TableType tableType, long value) {
        // Keeps only the low 32 bits of value under the type byte.
        return (((long) tableType.getValue()) << 56) + (value & 0xffffffffL);
    }
}
