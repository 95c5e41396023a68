/*
 * Item kinds; fromId maps -1 to INVALID without a lookup and asks DatabaseManager about any other
 * row id.
 */
package co.selrinex.android.core;

import co.selrinex.android.backup.DatabaseManager;

public enum ItemType {
    INVALID, MEMO, TASK, PROJECT;

    public static ItemType fromId(long id) {
        if (id == -1) {
            return ItemType.INVALID;
        }
        return DatabaseManager.getEntityTypeForRowId(id);
    }
}
