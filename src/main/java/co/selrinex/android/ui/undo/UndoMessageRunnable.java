/*
 * Turns the finished operation into the undo message and its analytics record. The operation type
 * picks an optional analytics event and a plurals resource, which is formatted with the owner's
 * operation count. Only the three single-kind deletions are tracked. The message goes to the
 * listener together with the owner's current actionId. Snooze also shows its description as a
 * toast.
 */
package co.selrinex.android.ui.undo;

import android.widget.Toast;

import co.selrinex.android.R;
import co.selrinex.android.util.AnalyticsTracker;

/**
 * Runnable that processes the UI message to display when processing an undo-able action
 *
 */
class UndoMessageRunnable implements Runnable {

    /** The owning controller */
    final UndoOperationController owner;

    /**
     * Constructor
     *
     * @param owner The owning controller
     */
    UndoMessageRunnable(UndoOperationController owner) {
        // Save our owner
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        // Define the mappings for each supported undo-able operation type
        AnalyticsTracker.AnalyticsEvent analyticsEvent = AnalyticsTracker.AnalyticsEvent.INVALID;
        // -1 means no resource was chosen. An operation type with no case below leaves the message
        // as the empty string, and the listener still receives it.
        int resId = -1;
        switch (owner.operationType) {
            case OPERATION_TYPE_DELETE_MEMOS:
                analyticsEvent = AnalyticsTracker.AnalyticsEvent.EVENT_MEMOS_DELETED;
                resId = R.plurals.undobar_message_memos_deleted;
                break;

            case OPERATION_TYPE_DELETE_TASKS:
                analyticsEvent = AnalyticsTracker.AnalyticsEvent.EVENT_TASKS_DELETED;
                resId = R.plurals.undobar_message_tasks_deleted;
                break;

            case OPERATION_TYPE_DELETE_ADVANCED_ITEMS:
                analyticsEvent = AnalyticsTracker.AnalyticsEvent.EVENT_ADVANCED_ITEMS_DELETED;
                resId = R.plurals.undobar_message_advanced_items_deleted;
                break;

            // Combined deletions set only a resource and keep the INVALID event, so the tracking
            // step below skips them.
            case OPERATION_TYPE_DELETE_MEMOS_AND_TASKS:
                resId = R.plurals.undobar_message_memos_and_tasks_deleted;
                break;
            case OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS:
                resId = R.plurals.undobar_message_memos_and_advanced_items_deleted;
                break;


            case OPERATION_TYPE_ARCHIVE_MEMOS:
                resId = R.plurals.undobar_message_memos_archived;
                break;

            case OPERATION_TYPE_ARCHIVE_TASKS:
                resId = R.plurals.undobar_message_tasks_archived;
                break;

            case OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS:
                resId = R.plurals.undobar_message_advanced_items_archived;
                break;

            case OPERATION_TYPE_ARCHIVE_MEMOS_AND_TASKS:
                resId = R.plurals.undobar_message_memos_and_tasks_archived;
                break;
            case OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS:
                resId = R.plurals.undobar_message_memos_and_advanced_items_archived;
                break;


            case OPERATION_TYPE_COMPLETE_TASKS:
                resId = R.plurals.undobar_message_tasks_completed;
                break;

            case OPERATION_TYPE_COMPLETE_ADVANCED_ITEMS:
                resId = R.plurals.undobar_message_advanced_items_completed;
                break;


            case OPERATION_TYPE_RESTORE_MEMOS:
                resId = R.plurals.undobar_message_memos_restored;
                break;

            case OPERATION_TYPE_RESTORE_ADVANCED_ITEMS:
                resId = R.plurals.undobar_message_advanced_items_restored;
                break;


            case OPERATION_TYPE_DISMISS_REMINDERS:
                resId = R.plurals.undobar_message_reminders_dismissed;
                break;

            case OPERATION_TYPE_SNOOZE_REMINDERS:
                resId = R.plurals.undobar_message_reminders_snoozed;
                // The toast with the snooze description appears at once, on top of the undo
                // message sent to the listener at the end.
                Toast.makeText(owner.context, owner.snoozeDescription, Toast.LENGTH_SHORT).show();
                break;
        }

        // Set the message to empty initially
        String message = "";

        // If we have a valid resource then format it
        if (resId != -1) {
            // operationCount is passed twice: once to choose the locale's plural form and once to
            // fill the placeholder. In English, a count of 1 picks the singular form and 3 picks
            // the plural form formatted with 3.
            message = owner.context.getResources().getQuantityString(resId, owner.operationCount,
                    owner.operationCount);
        }

        // Track the operation
        if (analyticsEvent != AnalyticsTracker.AnalyticsEvent.INVALID) {
            // Track the operation
            AnalyticsTracker.trackEvent(analyticsEvent,
                    AnalyticsTracker.AnalyticsProperty.ITEMS_COUNT.name(), owner.operationCount);
        }

        // Get the listener
        UndoListener undoListener = owner.listener.get();

        // If we have a listener then send them the message
        if (undoListener != null) {
            // actionId is the value UndoOperationRunnable last stored on the owner. So if this
            // runs after that runnable, the message carries that operation's id.
            undoListener.showUndoMessage(message, owner.actionId);
        }
    }
}
