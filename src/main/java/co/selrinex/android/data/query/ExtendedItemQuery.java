/*
 * Extends the base item query with the priority, completion and event columns of items that have
 * an extended_items row. appendColumns adds these columns, onCursorLoaded caches their indexes,
 * and readRowData converts each row, filling a single reused Reminder from the event columns.
 * Filters are narrowed by a completion clause and ordered by an item order clause, both built from
 * the filter cast to CategorizedItem. queryWithFlags sets bits that make readRowData attach a
 * RowFields record holding the basic id, the extended id or a ReminderItem.
 */
package co.selrinex.android.data.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.Priority;
import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.AdvancedItemDataCommon;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventSqlBuilder;
import co.selrinex.android.data.EventSqlBuilder.FilterCompleteMode;
import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.OrderClauses;
import co.selrinex.android.data.SqliteLabelStore;

public abstract class ExtendedItemQuery<T extends AdvancedItemDataCommon> extends
        BaseItemQuery<T> {

    /**
     * Cursor column indexes. They are -1 until onCursorLoaded fills them from the current cursor.
     */
    private int primaryPriorityIdx = -1, secondaryPriorityIdx = -1,
            completionDateIdx = -1, doableIdx = -1, extendedIdIdx = -1,
            eventIdIdx = -1, eventTypeIdx = -1, regularDateIdx = -1,
            uiTypeIdx = -1, notifiedInstanceIdx = -1, notifiedSnoozedIdx = -1,
            alarmDateIdx = -1, eventDoneIdx = -1, goneReasonIdx = -1,
            repeatTimeIdx = -1, repeatEnableIdx = -1, repeatDisableIdx = -1,
            repeatYearIdx = -1, repeatMonthsIdx = -1, repeatWeeksIdx = -1,
            repeatAtomsIdx = -1, repeatTypeIdx = -1;

    ExtendedItemQuery(SQLiteDatabase database, RowIdGenerator helper,
            AttachmentDao context, SqliteLabelStore options) {
        super(database, helper, context, options);
    }

    /**
     * Passed, together with completeFilterMode, to the completion clause builder that sortClause
     * adds to the WHERE condition.
     */
    protected abstract FilterPriorityMode priorityFilterMode();

    FilterCompleteMode completeFilterMode() {
        return FilterCompleteMode.FILTER_COMPLETE_NON_COMPLETE_ITEM_ONLY_WHEN_FILTERING_ARCHIVED;
    }

    @Override
    protected void appendColumns(StringBuilder columns) {
        columns.append(", ").append("extended_items._id").append(
                " AS extended_item_full_id");
        columns.append(", ").append("primary_priority_5")
                .append(", ").append("secondary_priority_5")
                .append(", ").append("completion_date")
                .append(", ").append("is_doable");
        columns.append(", ")
                .append("events._id AS event_full_id, type, regular_event_date, ui_type, event_order, notified_instance_date, notified_snoozed_date, alarm_date, event_done, notification_gone_reason, repeat_time, repeat_enable_date, repeat_disable_date, repeat_year, repeat_months, repeat_weeks_in_month, repeat_atoms, repeat_type");
    }

    @Override
    protected String sortClause(ScheduledItem filter) {
        // The filter must be a CategorizedItem, or the cast fails at runtime; extraSelection has
        // the same requirement.
        return EventSqlBuilder.buildCompletionFilterClause(
                (CategorizedItem) filter, priorityFilterMode(),
                completeFilterMode());
    }

    @Override
    void onCursorLoaded(Cursor c) {
        primaryPriorityIdx = c.getColumnIndex("primary_priority_5");
        secondaryPriorityIdx = c.getColumnIndex("secondary_priority_5");
        completionDateIdx = c.getColumnIndex("completion_date");
        doableIdx = c.getColumnIndex("is_doable");

        extendedIdIdx = c.getColumnIndex("extended_item_full_id");
        eventIdIdx = c.getColumnIndex("event_full_id");
        eventTypeIdx = c.getColumnIndex("type");
        regularDateIdx = c.getColumnIndex("regular_event_date");
        uiTypeIdx = c.getColumnIndex("ui_type");

        notifiedInstanceIdx = c.getColumnIndex("notified_instance_date");
        notifiedSnoozedIdx = c.getColumnIndex("notified_snoozed_date");
        alarmDateIdx = c.getColumnIndex("alarm_date");
        eventDoneIdx = c.getColumnIndex("event_done");
        goneReasonIdx = c.getColumnIndex("notification_gone_reason");

        repeatTimeIdx = c.getColumnIndex("repeat_time");
        repeatEnableIdx = c.getColumnIndex("repeat_enable_date");
        repeatDisableIdx = c.getColumnIndex("repeat_disable_date");
        repeatYearIdx = c.getColumnIndex("repeat_year");
        repeatMonthsIdx = c.getColumnIndex("repeat_months");
        repeatWeeksIdx = c.getColumnIndex("repeat_weeks_in_month");
        repeatAtomsIdx = c.getColumnIndex("repeat_atoms");
        repeatTypeIdx = c.getColumnIndex("repeat_type");
    }

    @Override
    protected String extraSelection(ScheduledItem filter) {
        return OrderClauses.getItemOrder((CategorizedItem) filter);
    }

    /**
     * Extended id of the row read last. It is kept in a field so subclasses can check it after
     * calling readRowData.
     */
    long extendedItemId = -1;

    /**
     * One Reminder instance is reused for every row. Only its event id is reset for rows without
     * an event, so its other fields keep the previous row's values and readers must check
     * getEntryId() != -1 first.
     */
    Reminder reminder = new Reminder();
    /**
     * Bits set by queryWithFlags: 1 records the basic id, 2 the extended id, and 4 a ReminderItem
     * when the row has an event. The value is kept for later queries on the same instance.
     */
    private int includeFlags = 0;

    /**
     * Per-row ids and schedule, attached to an item only when includeFlags is non-zero. A field
     * whose bit is off keeps -1 or null.
     */
    public static class RowFields {
        public long itemId = -1;
        public long extendedId = -1;
        public ReminderItem schedule = null;
    }

    /**
     * Stores flags for readRowData, then runs the base query with this one filter and -1 as
     * maxDate.
     */
    ItemList<T> queryWithFlags(ScheduledItem filter, int flags) {
        includeFlags = flags;
        return super.query(-1, filter);
    }

    @Override
    protected void readRowData(Cursor c, long basicId, T extended) {
        extendedItemId = c.getLong(extendedIdIdx);

        // The stored numbers are used as positions in Priority.values(), so they must lie within
        // its range. The same holds for the event type, gone reason and reoccurring type columns
        // below.
        extended.setPrimaryPriority(Priority.values()[(int) c.getLong(primaryPriorityIdx)]);
        extended.setSecondaryPriority(Priority.values()[(int) c.getLong(secondaryPriorityIdx)]);
        // A completion_date of -1 means not completed; is_doable counts only the value 1 as true.
        extended.setCompleted(c.getLong(completionDateIdx) != -1);
        extended.setDoable(c.getLong(doableIdx) == 1);

        // load event
        if (c.isNull(eventIdIdx))
            reminder.setEntryId(-1);
        else {
            reminder.setEntryId(c.getLong(eventIdIdx));
            reminder.setEventType(Reminder.EventType.values()[c.getInt(eventTypeIdx)]);
            reminder.setStartDate(c.getLong(regularDateIdx));
            reminder.setLocationId((int) c.getLong(uiTypeIdx));

            reminder.setShownTime(c.getLong(notifiedInstanceIdx));
            reminder.setDismissTime(c.getLong(notifiedSnoozedIdx));
            reminder.setReminderTime(c.getLong(alarmDateIdx));
            reminder.setNotified(c.getLong(eventDoneIdx) == 1);
            reminder.setGoneReason(Reminder.NotificationGoneReason.values()[(int) c
                    .getLong(goneReasonIdx)]);

            reminder.setReminderOffset(c.getLong(repeatTimeIdx));
            reminder.setWindowStart(c.getLong(repeatEnableIdx));
            reminder.setWindowEnd(c.getLong(repeatDisableIdx));
            reminder.setSnoozeMillis(c.getLong(repeatYearIdx));
            reminder.setExpiryTime(c.getLong(repeatMonthsIdx));
            reminder.setRepeatEnd(c.getLong(repeatWeeksIdx));
            reminder.setArchiveTime(c.getLong(repeatAtomsIdx));

            reminder.setReoccurringType(Reminder.ReoccurringEventType.values()[(int) c.getLong(repeatTypeIdx)]);
        }

        // With no flags set, items get no RowFields at all.
        if (includeFlags == 0)
            return;

        RowFields row = new RowFields();
        extended.setRowFields(row);

        if ((includeFlags & 1) != 0)
            row.itemId = basicId;

        if ((includeFlags & 2) != 0)
            row.extendedId = extendedItemId;

        // Example: flags 5 on a row with an event give itemId = basicId, extendedId left at -1 and
        // a schedule. The same flags on a row without an event leave schedule null.
        if ((includeFlags & 4) != 0
                && reminder.getEntryId() != -1) {
            // The item's entry id, not the extended row id, decides the item type and is passed to
            // ReminderItem, so subclasses must set it before this method runs.
            long extendedId = extended.getEntryId();
            boolean isTask = ItemType.fromId(extendedId) == ItemType.TASK;
            row.schedule = new ReminderItem(reminder, extended.getTitle(), isTask,
                    extendedId, extended.isArchived());
        }
    }

}
