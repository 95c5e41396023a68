package co.selrinex.android.core;

public enum PrioritySchema {
    /**
     * Three value priority schema.
     * Includes values HIGH, NORMAL and LOW.
     */
    ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES,
    /**
     * Five value priority schema.
     * Includes values HIGHEST, HIGH, NORMAL, LOW and LOWEST.
     */
    ADVANCED_ITEM_PRIORITY_SCHEMA_5_VALUES;

    private int valueCount;

    static {
        // The static block runs after all constants exist. A new constant needs its own line here,
        // or its count stays 0.
        ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES.valueCount = 3;
        ADVANCED_ITEM_PRIORITY_SCHEMA_5_VALUES.valueCount = 5;
    }

    // Gets the number of priority values supported by this schema
    public int getValueCount() {
        return valueCount;
    }
}
