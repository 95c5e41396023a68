/*
 * Lists the database tables, each with a small integer code that RowIdGenerator stores in the top
 * byte of row ids. A static map built once from values() turns a code back into its constant.
 * getTableName gives the SQL table name, and toEntityType maps the memo, task and project tables
 * to ItemType.
 */
package co.selrinex.android.backup;

import co.selrinex.android.core.ItemType;

import java.util.HashMap;
import java.util.Map;

public enum TableType {
    BASIC_ITEM(1),
    EXTENDED_ITEM(2),
    MEMO(3),
    TASK(4),
    PROJECT(5),
    ATTACHMENT(6),
    LABEL(7),
    BASIC_ITEMS_LABELS(8),
    PROJECT_ITEMS(9),
    RELATIONS(10),
    EVENTS(11),
    LABELS_FILTER(12)
    ;

    /**
     * Filled in the static block. Codes 1 to 12 are distinct, so no entry overwrites another.
     */
    private static final Map<Integer, TableType> tableTypesByValue = new HashMap<>();

    private int value;

    static {
        for (TableType type : TableType.values()) {
            tableTypesByValue.put(type.value, type);
        }
    }

    private TableType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code without a constant, including 0, throws instead of returning null.
     */
    public static TableType fromValue(int i) {
        TableType res = tableTypesByValue.get(i);
        if (res == null) {
            throw new IllegalArgumentException("Given integer value does not a corresponding TableType: " + i);
        }
        return res;
    }

    public static String getTableName(TableType tableType) {
        switch (tableType) {
            case BASIC_ITEM:
                return "basic_items";
            case EXTENDED_ITEM:
                return "extended_items";
            case MEMO:
                return "memos";
            case TASK:
                return "tasks";
            case PROJECT:
                return "projects";
            case ATTACHMENT:
                return "attachments";
            case LABEL:
                return "labels";
            case BASIC_ITEMS_LABELS:
                return "basic_items_labels";
            case PROJECT_ITEMS:
                return "project_extended_items";
            case RELATIONS:
                return "relations";
            case EVENTS:
                return "events";
            case LABELS_FILTER:
                return "labels_filter";
            default:
                // Every constant has a case, so this is reached only by a constant added without
                // one.
                throw new IllegalArgumentException("Got illegal tableType: " + tableType.getValue());
        }
    }

    public static ItemType toEntityType(TableType extendedItemTableType) {
        switch (extendedItemTableType) {
            case MEMO:
                return ItemType.MEMO;
            case TASK:
                return ItemType.TASK;
            case PROJECT:
                return ItemType.PROJECT;
            default:
                // Only MEMO, TASK and PROJECT map to an ItemType; any other constant throws.
                throw new IllegalArgumentException("Unexpected tableType: " + extendedItemTableType.getValue());
        }
    }
}
