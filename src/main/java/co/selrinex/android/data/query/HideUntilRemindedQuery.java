/*
 * Adds the hide_until_reminded column and a hide-until-reminded WHERE condition to the extended
 * item query. It also sets each item's reminder state from the shared reminder and a load time.
 * The load time is taken once per cursor in onCursorLoaded, so every row of one select is judged
 * against the same moment.
 */
package co.selrinex.android.data.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.EventSqlBuilder;
import co.selrinex.android.data.SqliteLabelStore;

public abstract class HideUntilRemindedQuery<T extends AdvancedItemDataBasic>
        extends ExtendedItemQuery<T> {

    private long loadTime = System.currentTimeMillis();
    private final EventDao reminderPreferences;

    HideUntilRemindedQuery(SQLiteDatabase database, RowIdGenerator helper,
            AttachmentDao context, SqliteLabelStore options,
            EventDao reminderPreferences) {
        super(database, helper, context, options);
        this.reminderPreferences = reminderPreferences;
    }

    @Override
    void onCursorLoaded(Cursor c) {
        super.onCursorLoaded(c);
        loadTime = System.currentTimeMillis();
    }

    @Override
    protected void appendColumns(StringBuilder columns) {
        super.appendColumns(columns);
        columns.append(", ").append("hide_until_reminded");
    }

    @Override
    protected String sortClause(ScheduledItem filter) {
        StringBuilder builder = new StringBuilder();
        builder.append(super.sortClause(filter));
        String s = EventSqlBuilder.buildHideUntilRemindedClause(filter);
        // The extra condition is appended with AND only when the builder returns text; otherwise
        // the parent's condition is returned unchanged.
        if (s.length() > 0) {
            builder.append(" AND ");
            builder.append(s);
        }
        return builder.toString();
    }

    @Override
    protected void readRowData(Cursor c, long basicId, T extended) {
        super.readRowData(c, basicId, extended);
        // Rows whose extended id reads -1 keep the item's default reminder state.
        if (extendedItemId == -1)
            return;

        extended.setReminderState(AdvancedItemDataBasic.resolveReminderState(reminder, loadTime));
    }
}
