/*
 * Sets or clears the archived date on basic_items rows for a batch of entry ids. Subclasses decide
 * how the ids are resolved. archiveBasicItems asks loadItems to fill a list of basic item ids and
 * return the reminder items to report, then writes archived_date on those rows in a single update.
 * A date of -1 clears the archive and selects the not-archive policy for loadItems; any other
 * value archives with that date.
 */
package co.selrinex.android.db.items.query;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.data.BaseEventLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class ArchivingItemQuery extends BaseEventLoader {
    public ArchivingItemQuery(SQLiteDatabase db) {
        super(db);
    }

    /**
     * The transaction flag decides whether this call owns a transaction; with false the update
     * simply joins whatever transaction the caller holds.
     */
    private ArrayList<ReminderItem> archiveBasicItems(List<Long> entries,
                                                           boolean transaction, long date) {
        try {
            if (transaction) {
                this.mDatabase.beginTransaction();
            }
            ArrayList<ReminderItem> updatedItems;
            ArrayList<Long> itemIds = new ArrayList<Long>();
            // loadItems fills itemIds as an out-parameter; its return value, which may be null as
            // it is for memos, is exactly what this method returns.
            updatedItems = this.loadItems(entries, itemIds,
                    date == -1 ? ArchivedPolicy.EVENTS_EX_ARCHIVED_POLICY_SET_TO_NOT_ARCHIVE
                            : ArchivedPolicy.EVENTS_EX_ARCHIVED_POLICY_SET_TO_ARCHIVE);
            ContentValues values = new ContentValues();
            values.put("archived_date", date);
            this.mDatabase.update(
                    "basic_items",
                    values,
                    "_id IN (" + SqlUtils.joinIds(itemIds, false) + ")",
                    null);
            if (transaction) {
                this.mDatabase.setTransactionSuccessful();
            }
            return updatedItems;
        } finally {
            // endTransaction without setTransactionSuccessful rolls back, so a failing load or
            // update leaves archived_date untouched when this call owns the transaction.
            if (transaction) {
                this.mDatabase.endTransaction();
            }
        }
    }

    /**
     * The boolean is passed straight through as the transaction flag.
     */
    public ArrayList<ReminderItem> archiveItems(List<Long> entries, boolean _const, long date) {
        return this.archiveBasicItems(entries, _const, date);
    }

    public ArrayList<ReminderItem> archiveItems(List<Long> entries, boolean _const) {
        // -1 as the date un-archives: rows get archived_date -1 and loadItems runs with the
        // not-archive policy.
        return this.archiveBasicItems(entries, _const, -1);
    }
}
