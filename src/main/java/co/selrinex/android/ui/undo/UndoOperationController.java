/*
 * Runs bulk delete, archive, complete, restore, dismiss and snooze actions on memos, tasks,
 * projects and reminders through a named-state StateMachine so the user can undo them. A public
 * entry method records the operation type and ID lists, then fires either a dialog event or a
 * direct-start event; the dialog listener callbacks fire the start event once the user confirms.
 * EventBus notifications (PendingOperation in onEvent, ItemSelection in onEventMainThread) report
 * whether the work started or was undone, which moves the machine on and picks a Toast text. The
 * UndoDialogCallbacks result either finalizes or undoes the operation, and saveState and
 * restoreState carry every field and the machine state across activity recreation.
 */
package co.selrinex.android.ui.undo;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import co.selrinex.android.R;
import co.selrinex.android.operation.ItemSelection;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.core.ops.SelectionBundle;
import co.selrinex.android.core.ops.SelectionState;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.util.StateMachine;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.dialogs.ArchiveItemsDialog;
import co.selrinex.android.ui.dialogs.CompleteItemsDialog;
import co.selrinex.android.ui.dialogs.ConfigChangeAware;
import co.selrinex.android.ui.dialogs.DeleteItemsConfirmDialog;
import co.selrinex.android.ui.dialogs.DeleteItemsDialog;
import co.selrinex.android.ui.dialogs.ExpandableListDialogFragment;
import co.selrinex.android.ui.dialogs.RestoreExpandableListDialogFragment;
import co.selrinex.android.ui.dialogs.SnoozeDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One instance tracks one operation at a time: a new request goes through prepareNewOperation,
 * which finalizes or clears the previous one. The fields are package-private, and setUpFsm hands
 * this controller to every runnable and custom transition it registers. The same instance is the
 * listener for every dialog type it implements.
 */
public class UndoOperationController implements UndoDialogCallbacks,
        DeleteItemsConfirmDialog.DeleteItemsListener, ExpandableListDialogFragment.ExpandableListDialogListener,
        RestoreExpandableListDialogFragment.RestoreExpandableListListener, SnoozeDialog.SnoozeListener {
    /**
     * Snooze date and time.
     */
    long snoozeDateTime;
    /**
     * Snooze date-time description.
     */
    String snoozeDescription;
    /**
     * Reference to a listener on this class.
     */
    WeakReference<UndoListener> listener = null;
    /**
     * This class' finite state machine.
     */
    private StateMachine fsm = null;
    /**
     * The type of the current operation.
     */
    OperationType operationType = OperationType.OPERATION_TYPE_INVALID;
    /**
     * Current paging mode to have it in case of undo.
     */
    ListType pagingMode = ListType.INVALID;
    /**
     * List of memos resolved by this operation.
     */
    List<Long> memoIds = null;
    /**
     * List of tasks resolved by this operation.
     */
    List<Long> taskIds = null;
    /**
     * List of projects resolved by this operation.
     */
    List<Long> projectIds = null;
    /**
     * List of events IDs for reminder notifications.
     */
    List<Long> eventIds = null;
    /**
     * Changes in choice states for restoration after an undo operation.
     */
    SelectionBundle restorationChanges = null;
    /**
     * Context used to access string resources.
     */
    Context context = null;
    /**
     * The original number of items affected by the current operation.
     */
    int operationCount = -1;
    /**
     * Used to check whether a configuration change is in progress.
     */
    private ConfigChangeAware settings = null;
    /**
     * The resource identifier for the current operation action.
     */
    int actionId = -1;
    /**
     * Code used to identify dialog result back invocations.
     */
    static int dialogRequestCode;
    /**
     * The FragmentManager that is used for dialog creation.
     */
    FragmentManager fragmentManager;

    /**
     * Class constructor.
     *
     * @param context         The associated Context object.
     * @param savedInstance   Bundle with the previous state of this object.
     * @param listener        Object implementing the listener callback interface.
     * @param fragmentManager The FragmentManager used to look up dialogs.
     * @param settings        Used to check whether a configuration change is in progress.
     */
    @SuppressWarnings("WeakerAccess")
    public UndoOperationController(Context context, Bundle savedInstance, UndoListener listener,
                                   FragmentManager fragmentManager, ConfigChangeAware settings) {
        // Stored before anything else because restoreState, called below, looks up surviving
        // dialogs through this FragmentManager.
        this.fragmentManager = fragmentManager;
        // Only a weak reference is kept, so the listener is not held alive by this controller;
        // anything reading it must allow get() to return null.
        this.listener = new WeakReference<>(listener);
        // Only the application context is kept, so resource lookups and Toasts never hold a
        // reference to a caller context such as an Activity that may be destroyed later.
        this.context = context.getApplicationContext();
        // Read by onUndoAction to ignore undo results delivered while a configuration change is in
        // progress.
        this.settings = settings;
        // Must run before the branch below: both paths set the state of fsm, which is null until
        // setUpFsm builds it.
        setUpFsm();
        // A fresh controller starts in STATE_IDLE through changeState; a recreated one is seeded
        // with its saved state through setInitialState inside restoreState.
        if (savedInstance == null) {
            fsm.changeState(StateType.STATE_IDLE.name());
        } else {
            restoreState(savedInstance);
        }
        // Registration comes last so no bus event can reach onEvent or onEventMainThread before
        // fsm and the restored fields exist. The default EventBus keeps the subscriber until
        // unregisterFromBus is called.
        EventBus.getDefault().register(this);
    }

    /**
     * Any dialog cancel becomes EVENT_RESET. Of the transitions added in setUpFsm, reset leads to
     * STATE_IDLE from STATE_SHOW_DIALOG through ResetTransition, and from the two waiting states
     * through plain transitions.
     */
    @Override
    public void onCancel() {
        fsm.fireEvent(EventType.EVENT_RESET.name());
    }

    /**
     * Handles progress notifications for memo, task and project operations; a notification with
     * notify disabled is ignored entirely. The notification's core operation type must match the
     * verb group of the stored operationType, so a delete notification only counts while a
     * delete-family operation is pending. Dismiss and snooze types fall into no group here and are
     * handled by onEventMainThread.
     */
    @SuppressWarnings("unused")
    public void onEvent(PendingOperation notification) {
        if (notification.isNotifyEnabled()) {
            co.selrinex.android.core.OperationType opType = notification.getOperationType();
            // The ID count serves twice in each getQuantityString call below: to pick the plural
            // form and as the format argument. Example: 3 IDs select the form for 3 and put 3 into
            // the text.
            int itemsAffected = notification.getIds().size();
            boolean undoable = notification.isReloadRequired();
            String message = null;
            String currentState = fsm.getCurrentState();
            // In STATE_WAIT_NOTIFY_OPERATION_STARTED the notification reports the start. A true
            // isReloadRequired moves on to STATE_WAIT_USER_RESOLUTION, where UndoMessageRunnable
            // is attached; false resets to STATE_IDLE and chooses an error text.
            if (currentState.equals(StateType.STATE_WAIT_NOTIFY_OPERATION_STARTED.name())) {
                if ((OperationType.isDeleteOperation(operationType) && opType == co.selrinex.android.core.OperationType.OPERATION_TYPE_DELETE) ||
                        (OperationType.isArchiveOperation(operationType) && opType == co.selrinex.android.core.OperationType.OPERATION_TYPE_ARCHIVE) ||
                        (OperationType.isCompleteOperation(operationType) && opType == co.selrinex.android.core.OperationType.OPERATION_TYPE_COMPLETE) ||
                        (OperationType.isRestoreOperation(operationType) && opType == co.selrinex.android.core.OperationType.OPERATION_TYPE_RESTORE)) {
                    // operationCount takes the count reported by the notification, and only when
                    // the notification matches the pending operation.
                    operationCount = itemsAffected;
                    if (undoable) {
                        fsm.fireEvent(EventType.EVENT_OPERATION_STARTED.name());
                    } else {
                        // Every type that can pass the group check above has a case in this switch
                        // (five delete, five archive, two complete, two restore), so a start that
                        // cannot be undone always produces an error Toast.
                        fsm.fireEvent(EventType.EVENT_RESET.name());
                        switch (operationType) {
                            case OPERATION_TYPE_DELETE_MEMOS:
                                message = context.getResources().getQuantityString(R.plurals.deleting_memos_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_ARCHIVE_MEMOS:
                                message = context.getResources().getQuantityString(R.plurals.archiving_memos_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_RESTORE_MEMOS:
                                message = context.getResources().getQuantityString(R.plurals.restoring_memos_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_DELETE_TASKS:
                                message = context.getResources().getQuantityString(R.plurals.deleting_tasks_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_ARCHIVE_TASKS:
                                message = context.getResources().getQuantityString(R.plurals.archiving_tasks_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_COMPLETE_TASKS:
                                message = context.getResources().getQuantityString(R.plurals.completing_tasks_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_DELETE_ADVANCED_ITEMS:
                                message = context.getResources().getQuantityString(R.plurals.deleting_advanced_items_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS:
                                message = context.getResources().getQuantityString(R.plurals.archiving_advanced_items_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_COMPLETE_ADVANCED_ITEMS:
                                message = context.getResources().getQuantityString(R.plurals.completing_advanced_items_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_RESTORE_ADVANCED_ITEMS:
                                message = context.getResources().getQuantityString(R.plurals.restoring_advanced_items_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_DELETE_MEMOS_AND_TASKS:
                                message = context.getResources().getQuantityString(R.plurals.deleting_memos_and_tasks_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_ARCHIVE_MEMOS_AND_TASKS:
                                message = context.getResources().getQuantityString(R.plurals.archiving_memos_and_tasks_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS:
                                message = context.getResources().getQuantityString(R.plurals.deleting_memos_and_advanced_items_error,
                                        itemsAffected, itemsAffected);
                                break;
                            case OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS:
                                message = context.getResources().getQuantityString(R.plurals.archiving_memos_and_advanced_items_error,
                                        itemsAffected, itemsAffected);
                                break;
                        }
                    }
                }
            } else if (currentState.equals(StateType.STATE_WAIT_OPERATION_UNDONE.name()) &&
                    ((OperationType.isDeleteOperation(operationType) && opType == co.selrinex.android.core.OperationType.OPERATION_TYPE_DELETE_UNDO) ||
                            (OperationType.isArchiveOperation(operationType) && opType == co.selrinex.android.core.OperationType.OPERATION_TYPE_ARCHIVE_UNDO) ||
                            (OperationType.isCompleteOperation(operationType) && opType == co.selrinex.android.core.OperationType.OPERATION_TYPE_COMPLETE_UNDO) ||
                            (OperationType.isRestoreOperation(operationType) && opType == co.selrinex.android.core.OperationType.OPERATION_TYPE_RESTORE_UNDO))) {
                // Reached only in STATE_WAIT_OPERATION_UNDONE with the matching *_UNDO
                // notification type. isReloadRequired chooses between the success and error plural
                // texts, and both switches cover all fourteen types that can pass the group check.
                if (undoable) {
                    switch (operationType) {
                        case OPERATION_TYPE_DELETE_MEMOS:
                            message = context.getResources().getQuantityString(R.plurals.undo_deletion_memos_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_ARCHIVE_MEMOS:
                            message = context.getResources().getQuantityString(R.plurals.archiving_undo_memos_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_RESTORE_MEMOS:
                            message = context.getResources().getQuantityString(R.plurals.restoring_undo_memos_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_DELETE_TASKS:
                            message = context.getResources().getQuantityString(R.plurals.undo_deletion_tasks_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_ARCHIVE_TASKS:
                            message = context.getResources().getQuantityString(R.plurals.undo_archiving_tasks_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_COMPLETE_TASKS:
                            message = context.getResources().getQuantityString(R.plurals.undo_completing_tasks_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_DELETE_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_deleting_advanced_items_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_archiving_advanced_items_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_COMPLETE_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_completing_advanced_items_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_RESTORE_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_restoring_advanced_items_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_DELETE_MEMOS_AND_TASKS:
                            message = context.getResources().getQuantityString(R.plurals.undo_deleting_memos_and_tasks_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_ARCHIVE_MEMOS_AND_TASKS:
                            message = context.getResources().getQuantityString(R.plurals.undo_archiving_memos_and_tasks_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_deleting_memos_and_advanced_items_success,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_archiving_memos_and_advanced_items_success,
                                    itemsAffected, itemsAffected);
                            break;
                    }
                } else {
                    switch (operationType) {
                        case OPERATION_TYPE_DELETE_MEMOS:
                            message = context.getResources().getQuantityString(R.plurals.undo_deleting_memos_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_ARCHIVE_MEMOS:
                            message = context.getResources().getQuantityString(R.plurals.undo_archiving_memos_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_RESTORE_MEMOS:
                            message = context.getResources().getQuantityString(R.plurals.undo_restoring_memos_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_DELETE_TASKS:
                            message = context.getResources().getQuantityString(R.plurals.undo_deletion_tasks_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_ARCHIVE_TASKS:
                            message = context.getResources().getQuantityString(R.plurals.undo_archiving_tasks_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_COMPLETE_TASKS:
                            message = context.getResources().getQuantityString(R.plurals.undo_completing_tasks_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_DELETE_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_deleting_advanced_items_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_archiving_advanced_items_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_COMPLETE_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_completing_advanced_items_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_RESTORE_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_restoring_advanced_items_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_DELETE_MEMOS_AND_TASKS:
                            message = context.getResources().getQuantityString(R.plurals.undo_deletion_memos_and_tasks_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_ARCHIVE_MEMOS_AND_TASKS:
                            message = context.getResources().getQuantityString(R.plurals.undo_archiving_memos_and_tasks_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_deleting_memos_and_advanced_items_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS:
                            message = context.getResources().getQuantityString(R.plurals.undo_archiving_memos_and_advanced_items_error,
                                    itemsAffected, itemsAffected);
                            break;
                    }
                }
                // Whatever text was chosen, the machine leaves STATE_WAIT_OPERATION_UNDONE for
                // STATE_IDLE; UndoRefreshRunnable is the exit handler registered for that state.
                fsm.fireEvent(EventType.EVENT_RESET.name());
            }
            // message stays null when the notification matched no pending step, so unrelated or
            // late notifications show nothing.
            if (message != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reminder counterpart of onEvent, delivered by EventBus on the main thread. Here undoable is
     * the inverse of isIncludeChildren. Unlike onEvent, operationCount is overwritten by every
     * ItemSelection before any state or mask check.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ItemSelection selection) {
        int types = selection.getTypeMask();
        boolean undoable = !selection.isIncludeChildren();
        String message = null;
        int itemsAffected = selection.getSecondIds().size();
        operationCount = itemsAffected;
        String currentState = fsm.getCurrentState();
        if (currentState.equals(StateType.STATE_WAIT_NOTIFY_OPERATION_STARTED.name())) {
            // Mask bits: 0x2 dismiss started, 0x1 snooze started
            if (((operationType == OperationType.OPERATION_TYPE_DISMISS_REMINDERS) && ((types & 2) != 0)) ||
                    ((operationType == OperationType.OPERATION_TYPE_SNOOZE_REMINDERS) && ((types & 1) != 0))) {
                // Example: with a pending snooze and mask 0x41, 0x41 & 1 is 1, so this branch
                // runs; with mask 0x40 alone, 0x40 & 1 is 0 and the selection is ignored in this
                // state.
                if (undoable) {
                    fsm.fireEvent(EventType.EVENT_OPERATION_STARTED.name());
                } else {
                    // Only the dismiss and snooze types can reach this switch, and both have a
                    // case, so a failed start always yields a Toast.
                    fsm.fireEvent(EventType.EVENT_RESET.name());
                    switch (operationType) {
                        case OPERATION_TYPE_DISMISS_REMINDERS:
                            message = context.getResources().getQuantityString(R.plurals.dismissing_reminders_error,
                                    itemsAffected, itemsAffected);
                            break;
                        case OPERATION_TYPE_SNOOZE_REMINDERS:
                            message = context.getResources().getQuantityString(R.plurals.snoozing_reminders_error,
                                    itemsAffected, itemsAffected);
                            break;
                    }
                }
            }
        } else if (currentState.equals(StateType.STATE_WAIT_OPERATION_UNDONE.name()) &&
                // Mask bits: 0x80 dismiss undone, 0x40 snooze undone
                ((operationType == OperationType.OPERATION_TYPE_DISMISS_REMINDERS &&
                        ((types & 0x80) != 0)) ||
                        (operationType == OperationType.OPERATION_TYPE_SNOOZE_REMINDERS &&
                                ((types & 0x40) != 0)))) {
            // Example: with a pending dismiss in STATE_WAIT_OPERATION_UNDONE and mask 0x82, 0x82 &
            // 0x80 is 0x80, so this branch runs; isIncludeChildren then picks the error text over
            // the success text.
            if (undoable) {
                switch (operationType) {
                    case OPERATION_TYPE_DISMISS_REMINDERS:
                        message = context.getResources().getQuantityString(R.plurals.undo_dismiss_reminders_success,
                                itemsAffected, itemsAffected);
                        break;
                    case OPERATION_TYPE_SNOOZE_REMINDERS:
                        message = context.getResources().getQuantityString(R.plurals.undo_snooze_reminders_success,
                                itemsAffected, itemsAffected);
                        break;
                }
            } else {
                switch (operationType) {
                    case OPERATION_TYPE_DISMISS_REMINDERS:
                        message = context.getResources().getQuantityString(R.plurals.undo_dismiss_reminders_error,
                                itemsAffected, itemsAffected);
                        break;
                    case OPERATION_TYPE_SNOOZE_REMINDERS:
                        message = context.getResources().getQuantityString(R.plurals.undo_snooze_reminders_error,
                                itemsAffected, itemsAffected);
                        break;
                }
            }
            // The reset runs after the text is chosen and whatever the outcome, so the machine
            // returns from STATE_WAIT_OPERATION_UNDONE to STATE_IDLE.
            fsm.fireEvent(EventType.EVENT_RESET.name());
        }
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restores the object state from the provided instance.
     *
     * @param savedInstance The object saved state.
     */
    private void restoreState(Bundle savedInstance) {
        // Enum values are stored as ordinals and read back through values(), so reordering or
        // inserting constants in OperationType, StateType or ListType makes bundles saved earlier
        // restore to different values. An int key absent from the bundle reads as 0, which is the
        // INVALID constant of OperationType and StateType.
        operationType = OperationType.values()[savedInstance.getInt("CURRENT_OPERATION_TYPE_KEY")];
        actionId = savedInstance.getInt("CURRENT_OPERATION_ACTION_ID");
        String stateName = StateType.values()[savedInstance.getInt("FSM_STATE_KEY")].name();
        // The ID lists come back from the long arrays that saveState wrote under the same keys.
        memoIds = CollectionConverters.toLongList(savedInstance.getLongArray("MEMO_IDS_KEY"));
        taskIds = CollectionConverters.toLongList(savedInstance.getLongArray("TASK_IDS_KEY"));
        projectIds = CollectionConverters.toLongList(savedInstance.getLongArray("PROJECT_IDS_KEY"));
        eventIds = CollectionConverters.toLongList(savedInstance.getLongArray("EVENT_IDS_KEY"));
        // Read as a Parcelable, mirroring putParcelable in saveState; it is the SelectionBundle
        // built in onRestoreChanges.
        restorationChanges = savedInstance.getParcelable("RESTORATION_CHANGES_KEY");
        pagingMode = ListType.values()[savedInstance.getInt("PAGING_MODE_CONTEXT")];
        snoozeDateTime = savedInstance.getLong("SNOOZE_DATE_TIME_KEY");
        snoozeDescription = savedInstance.getString("SNOOZE_DATE_DESCRIPTION_KEY");
        // The machine is seeded with the saved state name only after every operation field has
        // been restored.
        fsm.setInitialState(stateName);
        // Look for dialogs to reuse
        DeleteItemsConfirmDialog deleteSimpleDialog =
                (DeleteItemsConfirmDialog) fragmentManager.findFragmentByTag("simpleConfirmDeletionItemDialogTag");
        // Dialog fragments recreated by the FragmentManager are found by tag and given this new
        // controller as listener, so their results drive the restored machine. The tags must equal
        // the ones the dialogs were added under, and a fragment of another class under one of
        // these tags makes the cast throw ClassCastException.
        if (deleteSimpleDialog != null) {
            deleteSimpleDialog.setListener(this);
        }
        DeleteItemsDialog deleteExpandableDialog =
                (DeleteItemsDialog) fragmentManager.findFragmentByTag("deleteExpandableDialogTag");
        if (deleteExpandableDialog != null) {
            deleteExpandableDialog.setListener(this);
        }
        ArchiveItemsDialog archiveExpandableDialog =
                (ArchiveItemsDialog) fragmentManager.findFragmentByTag("archiveExpandableDialogTag");
        if (archiveExpandableDialog != null) {
            archiveExpandableDialog.setListener(this);
        }
        CompleteItemsDialog completeExpandableDialog =
                (CompleteItemsDialog) fragmentManager.findFragmentByTag("completeExpandableDialogTag");
        if (completeExpandableDialog != null) {
            completeExpandableDialog.setListener(this);
        }
        RestoreExpandableListDialogFragment restoreExpandableListDialogFragment =
                (RestoreExpandableListDialogFragment) fragmentManager
                        .findFragmentByTag("restoreExpandableDialogTag");
        if (restoreExpandableListDialogFragment != null) {
            restoreExpandableListDialogFragment.setListener(this);
        }
        SnoozeDialog snoozeDialog =
                (SnoozeDialog) fragmentManager.findFragmentByTag("snoozeDialogTag");
        if (snoozeDialog != null) {
            snoozeDialog.setListener(this);
        }
    }

    /**
     * Sets up the behavior of the finite state machine.
     */
    private void setUpFsm() {
        // Every StateType except STATE_INVALID becomes a state, named by its enum name; saveState
        // relies on this when it maps the current state name back with StateType.valueOf.
        fsm = new StateMachine(UndoOperationController.class.getName() + " FSM");
        for (StateType type : StateType.values()) {
            if (type != StateType.STATE_INVALID) {
                fsm.addEmptyState(type.name());
            }
        }
        // Register handlers
        registerResolutionHandler();
        // Each handler is attached to one state's entry or exit and receives this controller, so
        // it works on the fields the entry methods and callbacks have just set.
        registerStartOperationHandler();
        registerUndoneHandler();
        registerShowDialogHandler();
        // Register transitions
        fsm.addTransition(new StateMachine.Transition(EventType.EVENT_SHOW_DIALOG.name(),
                StateType.STATE_IDLE.name(), StateType.STATE_SHOW_DIALOG.name()));
        // Main path: STATE_IDLE goes to STATE_SHOW_DIALOG on EVENT_SHOW_DIALOG and on to
        // STATE_START_OPERATION on EVENT_START_DIALOG_OPERATION, or straight to
        // STATE_START_OPERATION on EVENT_START_NON_DIALOG_OPERATION. STATE_START_OPERATION is left
        // through the auto transition to STATE_WAIT_NOTIFY_OPERATION_STARTED;
        // EVENT_OPERATION_STARTED leads to STATE_WAIT_USER_RESOLUTION, from where undo and
        // finalize branch off.
        fsm.addTransition(new StateMachine.Transition(EventType.EVENT_START_DIALOG_OPERATION.name(),
                StateType.STATE_SHOW_DIALOG.name(), StateType.STATE_START_OPERATION.name()));
        fsm.addAutoTransition(new StateMachine.Transition(EventType.EVENT_WAIT_NOTIFY_OPERATION_STARTED.name(),
                StateType.STATE_START_OPERATION.name(), StateType.STATE_WAIT_NOTIFY_OPERATION_STARTED.name()));
        fsm.addTransition(new StateMachine.Transition(EventType.EVENT_OPERATION_STARTED.name(),
                StateType.STATE_WAIT_NOTIFY_OPERATION_STARTED.name(), StateType.STATE_WAIT_USER_RESOLUTION.name()));
        // The undo, finalize and dialog-reset edges use custom transition classes that receive
        // this controller; the other edges are plain StateMachine.Transition objects.
        fsm.addTransition(new UndoTransition(this, EventType.EVENT_UNDO_OPERATION.name(),
                StateType.STATE_WAIT_USER_RESOLUTION.name(), StateType.STATE_WAIT_OPERATION_UNDONE.name()));
        fsm.addTransition(new StateMachine.Transition(EventType.EVENT_START_NON_DIALOG_OPERATION.name(),
                StateType.STATE_IDLE.name(), StateType.STATE_START_OPERATION.name()));
        fsm.addTransition(new ResetTransition(this, EventType.EVENT_RESET.name(),
                StateType.STATE_SHOW_DIALOG.name(), StateType.STATE_IDLE.name()));
        fsm.addTransition(new StateMachine.Transition(EventType.EVENT_RESET.name(),
                StateType.STATE_WAIT_NOTIFY_OPERATION_STARTED.name(), StateType.STATE_IDLE.name()));
        fsm.addTransition(new StateMachine.Transition(EventType.EVENT_RESET.name(),
                StateType.STATE_WAIT_OPERATION_UNDONE.name(), StateType.STATE_IDLE.name()));
        fsm.addTransition(new FinalizeTransition(this, EventType.EVENT_FINALIZE_OPERATION.name(),
                StateType.STATE_WAIT_USER_RESOLUTION.name(), StateType.STATE_IDLE.name()));
        // These edges let a new operation begin while the previous one is still waiting for its
        // start or undo notification; prepareNewOperation clears the old fields before the new
        // event is fired. STATE_WAIT_USER_RESOLUTION has no such edge, so prepareNewOperation
        // finalizes it to STATE_IDLE first.
        fsm.addTransition(new StateMachine.Transition(EventType.EVENT_SHOW_DIALOG.name(),
                StateType.STATE_WAIT_NOTIFY_OPERATION_STARTED.name(), StateType.STATE_SHOW_DIALOG.name()));
        fsm.addTransition(new StateMachine.Transition(EventType.EVENT_START_NON_DIALOG_OPERATION.name(),
                StateType.STATE_WAIT_NOTIFY_OPERATION_STARTED.name(), StateType.STATE_START_OPERATION.name()));
        fsm.addTransition(new StateMachine.Transition(EventType.EVENT_START_NON_DIALOG_OPERATION.name(),
                StateType.STATE_WAIT_OPERATION_UNDONE.name(), StateType.STATE_START_OPERATION.name()));
        fsm.addTransition(new StateMachine.Transition(EventType.EVENT_SHOW_DIALOG.name(),
                StateType.STATE_WAIT_OPERATION_UNDONE.name(), StateType.STATE_SHOW_DIALOG.name()));
    }

    /**
     * Registers the show dialog handler to be used in the state machine.
     */
    private void registerShowDialogHandler() {
        // Attached to entering STATE_SHOW_DIALOG, which every EVENT_SHOW_DIALOG edge leads to; the
        // entry methods therefore set operationType and the ID lists before firing that event.
        fsm.setOnEnter(StateType.STATE_SHOW_DIALOG.name(), new UndoDialogRunnable(this));
    }

    /**
     * Registers the start operation handler to be used in the state machine.
     */
    private void registerStartOperationHandler() {
        // Bound to leaving STATE_START_OPERATION rather than entering it; that state is entered
        // from both the dialog and the direct path and is left through the auto transition to
        // STATE_WAIT_NOTIFY_OPERATION_STARTED.
        fsm.setOnExit(StateType.STATE_START_OPERATION.name(), new UndoOperationRunnable(this));
    }

    /**
     * Registers the undone handler to be used in the state machine.
     */
    private void registerUndoneHandler() {
        // Attached to leaving STATE_WAIT_OPERATION_UNDONE, which happens on reset to STATE_IDLE
        // and also when a new operation jumps to STATE_SHOW_DIALOG or STATE_START_OPERATION.
        fsm.setOnExit(StateType.STATE_WAIT_OPERATION_UNDONE.name(), new UndoRefreshRunnable(this));
    }

    /**
     * Registers the user resolution handler to be used in the state machine.
     */
    private void registerResolutionHandler() {
        // Attached to entering STATE_WAIT_USER_RESOLUTION, which is reached only through
        // EVENT_OPERATION_STARTED after a start notification that allows undo.
        fsm.setOnEnter(StateType.STATE_WAIT_USER_RESOLUTION.name(), new UndoMessageRunnable(this));
    }

    /**
     * Prepares all internal data to start processing a new operation.
     *
     * @return <code>true</code> if a new operation can be processed, <code>false</code> otherwise.
     */
    private boolean prepareNewOperation() {
        // Outcome by state: STATE_WAIT_NOTIFY_OPERATION_STARTED, STATE_WAIT_OPERATION_UNDONE and
        // STATE_IDLE are accepted as they are; STATE_WAIT_USER_RESOLUTION is finalized first,
        // ending the previous operation's undo chance; STATE_SHOW_DIALOG and STATE_START_OPERATION
        // are refused, so a request arriving while a dialog is open or an operation is starting is
        // dropped.
        boolean processable = true;
        String currentState = fsm.getCurrentState();
        if (!currentState.equals(StateType.STATE_WAIT_NOTIFY_OPERATION_STARTED.name())) {
            processable = false;
        }
        if (processable || currentState.equals(StateType.STATE_WAIT_OPERATION_UNDONE.name())
                || currentState.equals(StateType.STATE_IDLE.name())) {
            processable = true;
        } else if (currentState.equals(StateType.STATE_WAIT_USER_RESOLUTION.name())) {
            fsm.fireEvent(EventType.EVENT_FINALIZE_OPERATION.name());
            processable = true;
        }
        // Old fields are cleared only when the machine is not in STATE_IDLE. Example: with an
        // archive awaiting its start notification, the fields are cleared here and the state stays
        // STATE_WAIT_NOTIFY_OPERATION_STARTED until the caller fires its event.
        if (processable) {
            if (!fsm.getCurrentState().equals(StateType.STATE_IDLE.name())) {
                clearOperationState();
            }
        }
        return processable;
    }

    /**
     * Clears all saved items from the current operation with the exception of
     * the action ID, the paging mode and the restoration changes.
     */
    final void clearOperationState() {
        // operationCount and snoozeDateTime go back to -1, the value operationCount also starts
        // with. actionId, pagingMode and restorationChanges survive, so saveState can still write
        // them after a clear.
        operationType = OperationType.OPERATION_TYPE_INVALID;
        memoIds = null;
        taskIds = null;
        projectIds = null;
        eventIds = null;
        operationCount = -1;
        snoozeDateTime = -1;
        snoozeDescription = "";
    }

    /**
     * Starts the deletion process for advanced items.
     *
     * @param taskIds     IDs of the tasks satisfying the criteria.
     * @param projectIds  IDs of the projects satisfying the criteria.
     * @param listType    The current list paging mode.
     */
    public void deleteAdvancedItems(List<Long> taskIds, List<Long> projectIds, ListType listType) {
        // Every entry method follows this pattern: give up when prepareNewOperation refuses, store
        // the caller's lists by reference without copying, then fire the next event. The fields
        // are set before firing because the handlers on the next state work on them. Advanced-item
        // deletion always goes through a dialog.
        if (prepareNewOperation()) {
            operationType = OperationType.OPERATION_TYPE_DELETE_ADVANCED_ITEMS;
            this.taskIds = taskIds;
            this.projectIds = projectIds;
            pagingMode = listType;
            fsm.fireEvent(EventType.EVENT_SHOW_DIALOG.name());
        }
    }

    /**
     * Unregisters the controller from receiving event bus notifications.
     */
    public void unregisterFromBus() {
        // Must be called when the owner goes away; otherwise the default EventBus keeps delivering
        // events to this controller and keeps it referenced.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Saves the current state of the object to the provided bundle.
     *
     * @param outState Bundle where to store the object state.
     */
    public void saveState(Bundle outState) {
        // Keys and encodings must match restoreState exactly: enums as ordinals, ID lists as long
        // arrays, restorationChanges as a Parcelable, and the snooze values as a long and a
        // String.
        outState.putInt("CURRENT_OPERATION_ACTION_ID", actionId);
        outState.putInt("CURRENT_OPERATION_TYPE_KEY", operationType.ordinal());
        // The machine's state name is mapped back to StateType with valueOf, which works because
        // setUpFsm registers states under their enum names.
        outState.putInt("FSM_STATE_KEY", StateType.valueOf(fsm.getCurrentState()).ordinal());
        outState.putLongArray("MEMO_IDS_KEY", CollectionConverters.toLongArray(memoIds));
        outState.putLongArray("TASK_IDS_KEY", CollectionConverters.toLongArray(taskIds));
        outState.putLongArray("PROJECT_IDS_KEY", CollectionConverters.toLongArray(projectIds));
        outState.putLongArray("EVENT_IDS_KEY", eventIds == null ? null : CollectionConverters.toLongArray(eventIds));
        outState.putInt("PAGING_MODE_CONTEXT", pagingMode.ordinal());
        outState.putParcelable("RESTORATION_CHANGES_KEY", restorationChanges);
        outState.putLong("SNOOZE_DATE_TIME_KEY", snoozeDateTime);
        outState.putString("SNOOZE_DATE_DESCRIPTION_KEY", snoozeDescription);
    }

    /**
     * Starts the deletion process for tasks.
     *
     * @param taskIds  IDs of the tasks satisfying the criteria.
     * @param listType The current list paging mode.
     */
    public void deleteTasks(List<Long> taskIds, ListType listType) {
        // AppPreferences decides whether a confirmation dialog comes first; without it the machine
        // goes straight to STATE_START_OPERATION.
        if (prepareNewOperation()) {
            operationType = OperationType.OPERATION_TYPE_DELETE_TASKS;
            this.taskIds = taskIds;
            pagingMode = listType;
            if (AppPreferences.getInstance().shouldConfirmTaskDeletion()) {
                fsm.fireEvent(EventType.EVENT_SHOW_DIALOG.name());
            } else {
                fsm.fireEvent(EventType.EVENT_START_NON_DIALOG_OPERATION.name());
            }
        }
    }

    /**
     * Starts the deletion process for memos and tasks.
     *
     * @param memoIds  IDs of the memos satisfying the criteria.
     * @param taskIds  IDs of the tasks satisfying the criteria.
     * @param listType The current list paging mode.
     */
    public void deleteMemosAndTasks(List<Long> memoIds, List<Long> taskIds, ListType listType) {
        // A dialog is shown when either the task or the memo preference asks for confirmation; the
        // operation starts directly only when both are off.
        if (prepareNewOperation()) {
            operationType = OperationType.OPERATION_TYPE_DELETE_MEMOS_AND_TASKS;
            this.taskIds = taskIds;
            this.memoIds = memoIds;
            pagingMode = listType;
            if (AppPreferences.getInstance().shouldConfirmTaskDeletion()
                    || AppPreferences.getInstance().shouldConfirmMemoDeletion()) {
                fsm.fireEvent(EventType.EVENT_SHOW_DIALOG.name());
            } else {
                fsm.fireEvent(EventType.EVENT_START_NON_DIALOG_OPERATION.name());
            }
        }
    }

    /**
     * Starts the dismissing process for reminders.
     *
     * @param selectedIds The IDs of the reminders to be dismissed.
     * @param listType    The current list paging mode.
     */
    public void dismissReminders(List<Long> selectedIds, ListType listType) {
        // Reminder IDs go into eventIds, not the memo or task lists, and dismissing never shows a
        // dialog; its progress arrives through onEventMainThread.
        if (prepareNewOperation()) {
            pagingMode = listType;
            eventIds = selectedIds;
            operationType = OperationType.OPERATION_TYPE_DISMISS_REMINDERS;
            fsm.fireEvent(EventType.EVENT_START_NON_DIALOG_OPERATION.name());
        }
    }

    /**
     * Archives advanced items.
     *
     * @param taskIds    IDs of the tasks to be archived.
     * @param projectIds IDs of the projects to be archived.
     * @param listType   The current list paging mode.
     */
    public void archiveAdvancedItems(List<Long> taskIds, List<Long> projectIds, ListType listType) {
        // Archiving advanced items always goes through a dialog, whose onConfirm may narrow
        // operationType to a smaller archive type.
        if (prepareNewOperation()) {
            this.taskIds = taskIds;
            this.projectIds = projectIds;
            pagingMode = listType;
            operationType = OperationType.OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS;
            fsm.fireEvent(EventType.EVENT_SHOW_DIALOG.name());
        }
    }

    /**
     * Starts the deletion process for memos.
     *
     * @param memoIds IDs of the memos satisfying the criteria.
     */
    public void deleteMemos(List<Long> memoIds) {
        // pagingMode is not set here, so the value left by an earlier operation stays and is what
        // saveState stores; clearOperationState does not reset it either.
        if (prepareNewOperation()) {
            operationType = OperationType.OPERATION_TYPE_DELETE_MEMOS;
            this.memoIds = memoIds;
            if (AppPreferences.getInstance().shouldConfirmMemoDeletion()) {
                fsm.fireEvent(EventType.EVENT_SHOW_DIALOG.name());
            } else {
                fsm.fireEvent(EventType.EVENT_START_NON_DIALOG_OPERATION.name());
            }
        }
    }

    /**
     * Starts the deletion process for memos and advanced items.
     *
     * @param memoIds    IDs of the memos satisfying the criteria.
     * @param taskIds    IDs of the tasks satisfying the criteria.
     * @param projectIds IDs of the projects satisfying the criteria.
     * @param listType   The current list paging mode.
     */
    public void deleteMemosAndAdvancedItems(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds, ListType listType) {
        // Always shown as a dialog; onConfirm can narrow this type to advanced-only,
        // memo-and-task, memo-only or task-only deletion depending on what the user keeps
        // selected.
        if (prepareNewOperation()) {
            operationType = OperationType.OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS;
            this.memoIds = memoIds;
            this.taskIds = taskIds;
            this.projectIds = projectIds;
            pagingMode = listType;
            fsm.fireEvent(EventType.EVENT_SHOW_DIALOG.name());
        }
    }

    /**
     * Archives memos and tasks.
     *
     * @param memoIds  IDs of the memos to be archived.
     * @param taskIds  IDs of the tasks to be archived.
     * @param listType Current paging mode.
     */
    public void archiveMemosAndTasks(List<Long> memoIds, List<Long> taskIds, ListType listType) {
        // Unlike the mixed memo and advanced-item archive, memos and tasks are archived without a
        // dialog.
        if (prepareNewOperation()) {
            this.memoIds = memoIds;
            this.taskIds = taskIds;
            pagingMode = listType;
            operationType = OperationType.OPERATION_TYPE_ARCHIVE_MEMOS_AND_TASKS;
            fsm.fireEvent(EventType.EVENT_START_NON_DIALOG_OPERATION.name());
        }
    }

    /**
     * Archives memos and advanced items.
     *
     * @param memoIds    IDs of the memos to be archived.
     * @param taskIds    IDs of the tasks to be archived.
     * @param projectIds IDs of the projects to be archived.
     * @param listType   The current list paging mode.
     */
    public void archiveMemosAndAdvancedItems(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds, ListType listType) {
        // Always shown as a dialog; onConfirm may narrow the type, for example to
        // ARCHIVE_ADVANCED_ITEMS when projects but no memos remain selected.
        if (prepareNewOperation()) {
            this.memoIds = memoIds;
            this.taskIds = taskIds;
            this.projectIds = projectIds;
            pagingMode = listType;
            operationType = OperationType.OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS;
            fsm.fireEvent(EventType.EVENT_SHOW_DIALOG.name());
        }
    }

    /**
     * Completes tasks.
     *
     * @param selectedIds The IDs of the tasks to be completed.
     * @param listType    The current list paging mode.
     */
    public void completeTasks(List<Long> selectedIds, ListType listType) {
        // Completing tasks starts directly; the only completion path through a dialog is
        // completeAdvancedItems.
        if (prepareNewOperation()) {
            this.taskIds = selectedIds;
            this.pagingMode = listType;
            operationType = OperationType.OPERATION_TYPE_COMPLETE_TASKS;
            fsm.fireEvent(EventType.EVENT_START_NON_DIALOG_OPERATION.name());
        }
    }

    /**
     * Completes advanced items.
     *
     * @param selectedTaskIds    The IDs of the tasks to be completed.
     * @param selectedProjectIds The IDs of the projects to be completed.
     * @param listType           The current list paging mode.
     */
    public void completeAdvancedItems(List<Long> selectedTaskIds, List<Long> selectedProjectIds, ListType listType) {
        // The dialog's onConfirm turns this into OPERATION_TYPE_COMPLETE_TASKS when no projects
        // remain selected.
        if (prepareNewOperation()) {
            this.taskIds = selectedTaskIds;
            this.projectIds = selectedProjectIds;
            this.pagingMode = listType;
            operationType = OperationType.OPERATION_TYPE_COMPLETE_ADVANCED_ITEMS;
            fsm.fireEvent(EventType.EVENT_SHOW_DIALOG.name());
        }
    }

    /**
     * Restores memos.
     *
     * @param selectedIds The IDs of the memos to be restored.
     */
    public void restoreMemos(List<Long> selectedIds) {
        // pagingMode is left unchanged, as in deleteMemos and archiveMemos.
        if (prepareNewOperation()) {
            this.memoIds = selectedIds;
            operationType = OperationType.OPERATION_TYPE_RESTORE_MEMOS;
            fsm.fireEvent(EventType.EVENT_START_NON_DIALOG_OPERATION.name());
        }
    }

    /**
     * Restores advanced items (tasks and projects).
     *
     * @param memoIds    IDs of the memos to be restored.
     * @param taskIds    IDs of the tasks to be restored.
     * @param projectIds IDs of the projects to be restored.
     * @param listType   The current list paging mode.
     */
    public void restoreAdvancedItems(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds, ListType listType) {
        // Restoring advanced items goes through a dialog; its result arrives either through
        // onConfirm with the kept IDs or through onRestoreChanges, and onRestoreCancelled resets.
        if (prepareNewOperation()) {
            this.memoIds = memoIds;
            this.taskIds = taskIds;
            this.projectIds = projectIds;
            pagingMode = listType;
            operationType = OperationType.OPERATION_TYPE_RESTORE_ADVANCED_ITEMS;
            fsm.fireEvent(EventType.EVENT_SHOW_DIALOG.name());
        }
    }

    /**
     * Archives memos.
     *
     * @param memoIds    Memos that need to be archived.
     */
    public void archiveMemos(List<Long> memoIds) {
        // Starts directly with no dialog and keeps the previous pagingMode.
        if (prepareNewOperation()) {
            this.memoIds = memoIds;
            operationType = OperationType.OPERATION_TYPE_ARCHIVE_MEMOS;
            fsm.fireEvent(EventType.EVENT_START_NON_DIALOG_OPERATION.name());
        }
    }

    /**
     * Archives tasks.
     *
     * @param taskIds  Tasks that need to be archived.
     * @param listType The current list paging mode.
     */
    public void archiveTasks(List<Long> taskIds, ListType listType) {
        // Starts directly with no dialog; completion and restore notifications for the same IDs
        // are matched by verb group in onEvent.
        if (prepareNewOperation()) {
            this.taskIds = taskIds;
            this.pagingMode = listType;
            operationType = OperationType.OPERATION_TYPE_ARCHIVE_TASKS;
            fsm.fireEvent(EventType.EVENT_START_NON_DIALOG_OPERATION.name());
        }
    }

    /**
     * Starts the snoozing process for reminders.
     *
     * @param selectedIds The IDs of the reminders to be snoozed.
     * @param listType    The current list paging mode.
     */
    public void snoozeReminders(List<Long> selectedIds, ListType listType) {
        // Snoozing needs a time from the user, so it always shows a dialog; onSnoozed stores the
        // chosen time and description before starting.
        if (prepareNewOperation()) {
            pagingMode = listType;
            eventIds = selectedIds;
            operationType = OperationType.OPERATION_TYPE_SNOOZE_REMINDERS;
            fsm.fireEvent(EventType.EVENT_SHOW_DIALOG.name());
        }
    }

    /**
     * Dismisses any open confirmation dialog.
     *
     * @return <code>true</code> if a dialog was found and dismissed correctly, <code>false</code> otherwise.
     */
    public boolean dismissOpenDialog() {
        // Tags are checked in a fixed order and the search stops at the first dialog found, so at
        // most one dialog is dismissed per call; the result is false when none of the six tags is
        // present.
        boolean dialogFound = false;
        DeleteItemsConfirmDialog simpleDialog =
                (DeleteItemsConfirmDialog) fragmentManager.findFragmentByTag("simpleConfirmDeletionItemDialogTag");
        if (simpleDialog != null) {
            simpleDialog.dismiss();
            dialogFound = true;
        }
        if (!dialogFound) {
            DeleteItemsDialog deleteExpandableDialog =
                    (DeleteItemsDialog) fragmentManager.findFragmentByTag("deleteExpandableDialogTag");
            if (deleteExpandableDialog != null) {
                deleteExpandableDialog.dismiss();
                dialogFound = true;
            }
        }
        if (!dialogFound) {
            ArchiveItemsDialog archiveExpandableDialog =
                    (ArchiveItemsDialog) fragmentManager.findFragmentByTag("archiveExpandableDialogTag");
            if (archiveExpandableDialog != null) {
                archiveExpandableDialog.dismiss();
                dialogFound = true;
            }
        }
        if (!dialogFound) {
            CompleteItemsDialog completeExpandableDialog =
                    (CompleteItemsDialog) fragmentManager.findFragmentByTag("completeExpandableDialogTag");
            if (completeExpandableDialog != null) {
                completeExpandableDialog.dismiss();
                dialogFound = true;
            }
        }
        if (!dialogFound) {
            RestoreExpandableListDialogFragment dialog =
                    (RestoreExpandableListDialogFragment) fragmentManager
                            .findFragmentByTag("restoreExpandableDialogTag");
            if (dialog != null) {
                dialog.dismiss();
                dialogFound = true;
            }

        }
        if (!dialogFound) {
            SnoozeDialog dialog =
                    (SnoozeDialog) fragmentManager.findFragmentByTag("snoozeDialogTag");
            if (dialog != null) {
                dialog.dismiss();
                dialogFound = true;
            }

        }
        return dialogFound;
    }

    /**
     * UndoDialogCallbacks result. Results are also dropped when requestCode differs from
     * dialogRequestCode, which is static and so shared by every controller instance.
     */
    @Override
    public void onUndoAction(boolean undone, int requestCode) {
        // Results delivered during a configuration change are ignored
        if (!settings.isChangingConfigs()) {
            if (requestCode == dialogRequestCode) {
                // Undo takes the UndoTransition edge from STATE_WAIT_USER_RESOLUTION to
                // STATE_WAIT_OPERATION_UNDONE; declining takes the FinalizeTransition edge back to
                // STATE_IDLE.
                if (undone) {
                    fsm.fireEvent(EventType.EVENT_UNDO_OPERATION.name());
                } else {
                    fsm.fireEvent(EventType.EVENT_FINALIZE_OPERATION.name());
                }
            }
        }
    }

    /**
     * Confirmation result of the simple delete dialog. On confirm, the dialog type decides which
     * lists the returned IDs replace; for the memos-and-tasks type, firstIds become the memos and
     * secondIds the tasks, and other types leave the lists untouched.
     */
    @Override
    public void onItemsDeleted(boolean delete, DeleteItemsConfirmDialog.DeleteDialogType type, List<Long> firstIds,
                               List<Long> secondIds) {
        if (delete) {
            switch (type) {
                case SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS:
                    memoIds = firstIds;
                    break;
                case SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_TASKS:
                    taskIds = firstIds;
                    break;
                case SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS_AND_TASKS:
                    memoIds = firstIds;
                    taskIds = secondIds;
                    break;
            }
            // Moves from STATE_SHOW_DIALOG to STATE_START_OPERATION; a refusal instead resets
            // through the ResetTransition edge.
            fsm.fireEvent(EventType.EVENT_START_DIALOG_OPERATION.name());
        } else {
            fsm.fireEvent(EventType.EVENT_RESET.name());
        }
    }

    /**
     * The restore dialog's changes are wrapped in a SelectionBundle, which saveState can put into
     * the Bundle as a Parcelable, before the operation starts.
     */
    @Override
    public void onRestoreChanges(SelectionState changes) {
        restorationChanges = new SelectionBundle(changes);
        fsm.fireEvent(EventType.EVENT_START_DIALOG_OPERATION.name());
    }

    /**
     * Result of the expandable list dialogs. When all three lists are null or empty, nothing is
     * left to act on and the machine resets; otherwise the kept IDs replace the stored lists and
     * operationType may be narrowed to match what remains.
     */
    @Override
    public void onConfirm(List<Long> selectedMemoIds, List<Long> selectedTaskIds, List<Long> selectedProjectIds) {
        if ((selectedMemoIds == null || selectedMemoIds.size() == 0) && (selectedTaskIds == null || selectedTaskIds.size() == 0) &&
                (selectedProjectIds == null || selectedProjectIds.size() == 0)) {
            fsm.fireEvent(EventType.EVENT_RESET.name());
        } else {
            memoIds = selectedMemoIds;
            taskIds = selectedTaskIds;
            projectIds = selectedProjectIds;
            // Example: a mixed memo and advanced-item delete confirmed with projects [9] and no
            // memos becomes OPERATION_TYPE_DELETE_ADVANCED_ITEMS; with projects [9] and memos [1]
            // the type is kept.
            if (selectedProjectIds != null && selectedProjectIds.size() != 0) {
                // Projects selected but no memos: narrow down to advanced items only
                if (selectedMemoIds == null || selectedMemoIds.size() == 0) {
                    switch (operationType) {
                        case OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS:
                            operationType = OperationType.OPERATION_TYPE_DELETE_ADVANCED_ITEMS;
                            break;
                        case OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS:
                            operationType = OperationType.OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS;
                            break;
                    }
                }
            } else {
                // No projects selected: narrow down to memo and task operations
                switch (operationType) {
                    // No projects remain, so the type is narrowed by memos and tasks. Example:
                    // memos [1, 2] with no tasks becomes OPERATION_TYPE_DELETE_MEMOS. With no
                    // memos, tasks cannot be empty, because the all-empty case was reset above, so
                    // the task-only type is chosen.
                    case OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS:
                        if (selectedMemoIds != null && memoIds.size() != 0) {
                            if (selectedTaskIds != null && taskIds.size() != 0) {
                                operationType = OperationType.OPERATION_TYPE_DELETE_MEMOS_AND_TASKS;
                                break;
                            }
                            operationType = OperationType.OPERATION_TYPE_DELETE_MEMOS;
                            break;
                        }
                        operationType = OperationType.OPERATION_TYPE_DELETE_TASKS;
                        break;
                    case OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS:
                        if (selectedMemoIds != null && memoIds.size() != 0) {
                            if (selectedTaskIds != null && taskIds.size() != 0) {
                                operationType = OperationType.OPERATION_TYPE_ARCHIVE_MEMOS_AND_TASKS;
                                break;
                            }
                            operationType = OperationType.OPERATION_TYPE_ARCHIVE_MEMOS;
                            break;
                        }
                        operationType = OperationType.OPERATION_TYPE_ARCHIVE_TASKS;
                        break;
                    case OPERATION_TYPE_DELETE_ADVANCED_ITEMS:
                        if (selectedMemoIds != null && memoIds.size() != 0) {
                            if (selectedTaskIds != null && taskIds.size() != 0) {
                                operationType = OperationType.OPERATION_TYPE_DELETE_MEMOS_AND_TASKS;
                                break;
                            }
                            operationType = OperationType.OPERATION_TYPE_DELETE_MEMOS;
                            break;
                        }
                        operationType = OperationType.OPERATION_TYPE_DELETE_TASKS;
                        break;
                    case OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS:
                        if (selectedMemoIds != null && memoIds.size() != 0) {
                            if (selectedTaskIds != null && taskIds.size() != 0) {
                                operationType = OperationType.OPERATION_TYPE_ARCHIVE_MEMOS_AND_TASKS;
                                break;
                            }
                            operationType = OperationType.OPERATION_TYPE_ARCHIVE_MEMOS;
                            break;
                        }
                        operationType = OperationType.OPERATION_TYPE_ARCHIVE_TASKS;
                        break;
                    // Without projects a completion touches only tasks; restore types have no case
                    // here and keep their type.
                    case OPERATION_TYPE_COMPLETE_ADVANCED_ITEMS:
                        operationType = OperationType.OPERATION_TYPE_COMPLETE_TASKS;
                        break;
                }
            }
            // The machine moves from STATE_SHOW_DIALOG to STATE_START_OPERATION only after
            // operationType and the lists have been updated.
            fsm.fireEvent(EventType.EVENT_START_DIALOG_OPERATION.name());
        }
    }

    /**
     * Both cancel callbacks reset from STATE_SHOW_DIALOG to STATE_IDLE through ResetTransition, in
     * the same way as onCancel.
     */
    @Override
    public void onRestoreCancelled() {
        fsm.fireEvent(EventType.EVENT_RESET.name());
    }

    @Override
    public void onSnoozeCancelled() {
        fsm.fireEvent(EventType.EVENT_RESET.name());
    }

    @Override
    public void onSnoozed(long snoozeDateTime, String description) {
        // The chosen time and description are stored before the start event so the operation
        // started next finds them; clearOperationState later sets the time back to -1.
        this.snoozeDateTime = snoozeDateTime;
        snoozeDescription = description;
        fsm.fireEvent(EventType.EVENT_START_DIALOG_OPERATION.name());
    }

    /**
     * Defines the possible states for this object.
     */
    private enum StateType {
        /**
         * saveState stores the ordinal of the current state, so the order of these constants must
         * not change. STATE_INVALID is never added to the machine by setUpFsm.
         */
        STATE_INVALID,
        STATE_IDLE,
        STATE_SHOW_DIALOG,
        STATE_START_OPERATION,
        STATE_WAIT_NOTIFY_OPERATION_STARTED,
        STATE_WAIT_USER_RESOLUTION,
        STATE_WAIT_OPERATION_UNDONE
    }

    /**
     * Defines the possible events for this object.
     */
    private enum EventType {
        /**
         * The machine knows events only by these names; each edge in setUpFsm is keyed by one of
         * them.
         */
        EVENT_INVALID,
        EVENT_SHOW_DIALOG,
        EVENT_START_DIALOG_OPERATION,
        EVENT_START_NON_DIALOG_OPERATION,
        EVENT_WAIT_NOTIFY_OPERATION_STARTED,
        EVENT_OPERATION_STARTED,
        EVENT_FINALIZE_OPERATION,
        EVENT_UNDO_OPERATION,
        EVENT_RESET
    }

    /**
     * Describes the operation types that this object supports.
     */
    enum OperationType {
        /**
         * Saved as an ordinal, so the order must stay fixed. OPERATION_TYPE_INVALID is both the
         * value after clearOperationState and the value a bundle without the key restores to.
         */
        OPERATION_TYPE_INVALID,
        OPERATION_TYPE_DELETE_MEMOS,
        OPERATION_TYPE_DELETE_TASKS,
        OPERATION_TYPE_DELETE_MEMOS_AND_TASKS,
        OPERATION_TYPE_DELETE_ADVANCED_ITEMS,
        OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS,
        OPERATION_TYPE_ARCHIVE_MEMOS,
        OPERATION_TYPE_ARCHIVE_TASKS,
        OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS,
        OPERATION_TYPE_ARCHIVE_MEMOS_AND_TASKS,
        OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS,
        OPERATION_TYPE_COMPLETE_TASKS,
        OPERATION_TYPE_COMPLETE_ADVANCED_ITEMS,
        OPERATION_TYPE_RESTORE_MEMOS,
        OPERATION_TYPE_RESTORE_ADVANCED_ITEMS,
        OPERATION_TYPE_DISMISS_REMINDERS,
        OPERATION_TYPE_SNOOZE_REMINDERS;

        /**
         * Groups the verb families that onEvent matches against the notification's core operation
         * type; INVALID, dismiss and snooze fall into no group.
         */
        public static boolean isCompleteOperation(OperationType type) {
            return (type == OPERATION_TYPE_COMPLETE_TASKS ||
                        type == OPERATION_TYPE_COMPLETE_ADVANCED_ITEMS);
        }

        /**
         * All five archive variants count, including those onConfirm may narrow to.
         */
        public static boolean isArchiveOperation(OperationType type) {
            return (type == OPERATION_TYPE_ARCHIVE_MEMOS || type == OPERATION_TYPE_ARCHIVE_TASKS ||
                        type == OPERATION_TYPE_ARCHIVE_MEMOS_AND_TASKS ||
                            type == OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS ||
                                type == OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS);
        }

        /**
         * All five delete variants count, so a delete notification matches whichever delete type
         * onConfirm settled on.
         */
        public static boolean isDeleteOperation(OperationType type) {
            return (type == OPERATION_TYPE_DELETE_MEMOS || type == OPERATION_TYPE_DELETE_TASKS ||
                        type == OPERATION_TYPE_DELETE_ADVANCED_ITEMS ||
                            type == OPERATION_TYPE_DELETE_MEMOS_AND_TASKS ||
                                type == OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS);
        }

        /**
         * Both restore types count; dismiss and snooze belong to no group and are matched by mask
         * bits in onEventMainThread instead.
         */
        public static boolean isRestoreOperation(OperationType type) {
            return (type == OPERATION_TYPE_RESTORE_MEMOS || type == OPERATION_TYPE_RESTORE_ADVANCED_ITEMS);
        }
    }
}
