/*
 * Adds a reminder state to the common item data. resolveReminderState derives that state from a
 * Reminder and the current time, and the setter stores it. The state starts as
 * REMINDER_STATE_OTHER until something sets it.
 */
package co.selrinex.android.model;

public abstract class AdvancedItemDataBasic extends AdvancedItemDataCommon
{
    public enum ReminderState { REMINDER_STATE_NOTIFICATION_PENDING,
        REMINDER_STATE_INSTANCE_SNOOZED, REMINDER_STATE_INSTANCE_FUTURE,
        REMINDER_STATE_OTHER }
    private ReminderState mReminderState = ReminderState.REMINDER_STATE_OTHER;

    AdvancedItemDataBasic()
    {
    }

    public void setReminderState(ReminderState state) {
        mReminderState = state;
    }

    public ReminderState getReminderState() {
        return mReminderState;
    }

    public String toString()
    {
        return super.toString() + "\nAdvancedItemDataBasic{" +
                "mReminderState=" + mReminderState.name() + '\'' +
                '}';
    }

    /**
     * Checks the cases in order. A null reminder or one with entry id -1 gives OTHER. A
     * notification that is not gone gives PENDING. An un-notified reminder gives SNOOZED if it is
     * due at curTime, else FUTURE. A notified one stays OTHER.
     */
    public static ReminderState resolveReminderState(Reminder reminder, long curTime) {
        ReminderState state = ReminderState.REMINDER_STATE_OTHER;
        if (reminder != null && reminder.getEntryId() != -1)
        {
            if (reminder.getGoneReason() == Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE)
                state = ReminderState.REMINDER_STATE_NOTIFICATION_PENDING;
            else if (!reminder.isNotified()) {
                state = reminder.isReminderDue(curTime) ? ReminderState.REMINDER_STATE_INSTANCE_SNOOZED : ReminderState.REMINDER_STATE_INSTANCE_FUTURE;
            }
        }

        return state;
    }
}
