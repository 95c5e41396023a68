/*
 * Runs reminder work on a background worker thread. The companion's enqueue helpers first take one
 * count of a shared partial wake lock. They then pack a RequestType ordinal and its payload extras
 * into an Intent and start the service. onHandleIntent turns the ordinals back into enums,
 * dispatches to RemindersManager, and then releases one wake-lock count. The wake lock and its
 * acquire time live in the companion, so every helper call and every service instance share them.
 * If no held lock is found at release time, a diagnostic report is sent to StateReporter.
 */
package co.selrinex.android.engine.reminders

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import co.selrinex.android.core.OperationType
import co.selrinex.android.model.ReminderItem
import co.selrinex.android.util.CollectionConverters
import co.selrinex.android.util.LogUtils
import co.selrinex.android.util.StateReporter

class RemindersService2 : IntentService(RemindersTags.tag) {

    /**
     * Set from onStartCommand and read only for the diagnostic report sent when releasing the wake
     * lock fails; -1 means onStartCommand has not run yet.
     */
    private var flags = -1
    private var startCommandResult = -1

    /**
     * Requests travel through the Intent as ordinals, so senders and this handler depend on the
     * order of these constants; inserting or reordering an entry makes a stored ordinal select a
     * different branch.
     */
    enum class RequestType {
        //added event
        REQUEST_TYPE_EVENT_CREATED,
        //removed event
        REQUEST_TYPE_EVENT_DELETED,
        //delete, archive, complete, restore items
        REQUEST_TYPE_ITEMS_OPERATION,
        //dismiss, snooze
        REQUEST_TYPE_EVENTS_OPERATION,
        //synchronize events
        REQUEST_TYPE_SYNCHORNIZE_EVENTS,
    }

    override fun onCreate() {
        super.onCreate()

        LogUtils.logDebug(TAG, "onCreate() called")
    }

    override fun onDestroy() {
        super.onDestroy()

        LogUtils.logDebug(TAG, "onDestroy() called")
    }

    override fun onHandleIntent(intent: Intent?) {
        // Yields -1 when the extra is absent and null when the Intent itself is null; both cases
        // skip handling and the wake-lock release.
        val extra = intent?.getIntExtra(EXTRA_REQUEST_TYPE, -1)

        var operationType = OperationType.OPERATION_TYPE_UNDEFINED

        if (extra != -1 && extra != null) {
            // An ordinal outside 0..4 throws ArrayIndexOutOfBoundsException here, because it
            // indexes values() directly.
            val requestType = RequestType.values()[extra]

            LogUtils.logDebug(TAG, "onHandleWork() request type:" + requestType.name)
            when (requestType) {
                RequestType.REQUEST_TYPE_EVENT_CREATED -> {
                    // The !! cannot fail, because a non-null extra implies a non-null intent.
                    val eventEx = intent!!.getParcelableExtra<ReminderItem>(EXTRA_EVENT_EX)
                    if (eventEx == null) {
                        LogUtils.logDebug(TAG, "null event on event creation")
                    } else {
                        RemindersManager.internalHandleEventCreation(eventEx)
                    }
                }
                RequestType.REQUEST_TYPE_EVENT_DELETED -> {
                    val eventEx = intent!!.getParcelableExtra<ReminderItem>(EXTRA_EVENT_EX)
                    if (eventEx == null) {
                        LogUtils.logError(TAG, "event ex missing on event deletion")
                    } else {
                        RemindersManager.handleEventDeletion(eventEx)
                    }
                }
                RequestType.REQUEST_TYPE_ITEMS_OPERATION -> {
                    val operationOrdinal = intent!!.getIntExtra(EXTRA_OPERATION_TYPE, -1)
                    if (operationOrdinal == -1) {
                        LogUtils.logError(TAG, "operation type missing on event deletion")
                    } else {
                        // The ordinal written by enqueueItemsOperation is mapped back to an
                        // OperationType, and also kept for the failure report.
                        operationType = OperationType.values()[operationOrdinal]

                        val events = intent.getParcelableArrayListExtra<ReminderItem>(EXTRA_EVENTS_EX)

                        if (events == null) {
                            LogUtils.logError(TAG, "event_ex list missing on event deletion")
                        } else {
                            // The operations split into two groups. For example, ARCHIVE goes to
                            // internalHandleItemsOperationTypeA, while ARCHIVE_UNDO goes to
                            // handleItemsOperationTypeB. Any other operation type is ignored
                            // without logging.
                            when (operationType) {
                                OperationType.OPERATION_TYPE_ARCHIVE,
                                OperationType.OPERATION_TYPE_DELETE,
                                OperationType.OPERATION_TYPE_COMPLETE,
                                OperationType.OPERATION_TYPE_RESTORE_UNDO -> RemindersManager.internalHandleItemsOperationTypeA(operationType, events)
                                OperationType.OPERATION_TYPE_COMPLETE_UNDO,
                                OperationType.OPERATION_TYPE_ARCHIVE_UNDO,
                                OperationType.OPERATION_TYPE_DELETE_UNDO,
                                OperationType.OPERATION_TYPE_RESTORE -> RemindersManager.handleItemsOperationTypeB(operationType, events)
                                else -> {

                                }
                            }
                        }

                    }
                }
                RequestType.REQUEST_TYPE_EVENTS_OPERATION -> {
                    val operationOrdinal = intent!!.getIntExtra(EXTRA_OPERATION_TYPE, -1)
                    if (operationOrdinal == -1) {
                        LogUtils.logError(TAG, "operation type missing on events operation")
                    } else {
                        operationType = OperationType.values()[operationOrdinal]

                        // The IDs arrive as a long array, because enqueueEventsOperation converts
                        // the list for the Intent.
                        val eventArr = intent.getLongArrayExtra(EXTRA_EVENT_ID_LIST)
                        if (eventArr == null) {
                            LogUtils.logError(TAG, "event ID array missing on events operation")
                        } else {
                            val eventList = CollectionConverters.toLongList(eventArr)
                            if (operationType === OperationType.OPERATION_TYPE_SNOOZE) {
                                // enqueueEventsOperation only writes this extra for SNOOZE, so -1
                                // here means the snooze time was never supplied.
                                val snoozeUntil = intent.getLongExtra(EXTRA_SNOOZE_UNTIL, -1)
                                if (snoozeUntil == -1L) {
                                    LogUtils.logError(TAG, "undefined snooze date - snooze operation")
                                } else {
                                    RemindersManager.handleSnoozeOperation(snoozeUntil, eventList)
                                }
                            } else if (operationType === OperationType.OPERATION_TYPE_SNOOZE_UNDO) {
                                RemindersManager.internalHandleUndoSnoozeOperation(eventList)
                            } else if (operationType === OperationType.OPERATION_TYPE_DISMISS) {
                                RemindersManager.internalHandleDismissOperation(eventList, true)
                            } else if (operationType === OperationType.OPERATION_TYPE_DISMISS_UNDO) {
                                RemindersManager.internalHandleUndoDismissOperation(eventList)
                            } else {
                                LogUtils.logError(TAG, "unexpected events operation " + operationType)
                            }
                        }
                    }
                }
                RequestType.REQUEST_TYPE_SYNCHORNIZE_EVENTS -> {
                    LogUtils.logDebug(TAG, "onHandleIntent() app starting")
                    RemindersManager.syncEvents(this)
                }
            }

            // Gives back the count taken by the enqueue helper that sent this request. This runs
            // for every decoded request type, including those whose payload was missing.
            val released = releaseWakeLock()

            if (!released) {
                // false means the lock was never created, or it was no longer held, for example
                // after its 15-minute timeout ran out. The report collects the state needed to
                // tell these cases apart.
                StateReporter.reportUnexpectedState("RemindersService() releasing lock failed." +
                        "\n request type is:" + extra +
                        "\nsWakeLock==null?" + (sWakeLock == null) +
                        " mFlags:" + flags +
                        "\nmOnStartCommandRet:" + startCommandResult +
                        "\nacquire time:" + acquireTime +
                        "current time:" + System.currentTimeMillis() +
                        "\noperationType:" + operationType.name)
            }

        } else {
            LogUtils.logDebug(TAG, "unexpected request type missing: %d", extra)
        }
    }

    /**
     * Records the flags and the result from super purely so they can appear in the release-failure
     * report.
     */
    @SuppressLint("WrongConstant")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        this.flags = flags
        startCommandResult = super.onStartCommand(intent, flags, startId)
        return startCommandResult
    }

    /**
     * should be called with the lock acquired (lock.acquire())
     */
    fun releaseWakeLock(): Boolean {
        synchronized(this) {
            if (sWakeLock == null) {
                LogUtils.logError(TAG, "releaseWakeLock(): error: wake lock was not created. cannot release")
            } else {
                LogUtils.logDebug(TAG, "releaseWakeLock() - decreasing reference count")
                if (sWakeLock!!.isHeld) {
                    LogUtils.logDebug(TAG, "releaseWakeLock() - wake lock is held. releasing")
                    sWakeLock!!.release()
                    return true
                }
                else {
                    return false
                }
            }
            return false
        }
    }

    companion object {

        //use partial wake lock
        private var sWakeLock: PowerManager.WakeLock? = null

        private val TAG = RemindersService2::class.java.name

        /**
         * The extra keys below are shared by the enqueue helpers, which write them, and
         * onHandleIntent, which reads them.
         */
        private val EXTRA_REQUEST_TYPE = "co.selrinex.android.payload_request_type"

        private val EXTRA_EVENT_EX = "co.selrinex.android.payload_event_ex"

        private val EXTRA_OPERATION_TYPE = "co.selrinex.android.items_operaiton_type"

        private val EXTRA_EVENTS_EX = "co.selrinex.android.events_ex"

        private val EXTRA_EVENT_ID_LIST = "co.selrinex.android.event_id_list"

        private val EXTRA_SNOOZE_UNTIL = "co.selrinex.android.snooze_date"

        private val WAKE_LOCK_TIMEOUT_MILLIS = 60 * 1000

        /**
         * Wall-clock time of the latest acquire, or -1 before the first one. It is only used in
         * the failure report.
         */
        private var acquireTime: Long = -1

        // creates the reference-counted wake lock on first use and increases its count
        fun acquireWakeLock(context: Context) {
            synchronized(this) {
                if (sWakeLock == null) {
                    LogUtils.logDebug(TAG, "acquireWakeLock() creating wake lock")
                    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RemindersService2::class.java.name)
                    sWakeLock!!.setReferenceCounted(true)
                    LogUtils.logDebug(TAG, sWakeLock.toString())
                } else {
                    LogUtils.logDebug(TAG, "acquireWakeLock() wake lock already created.$sWakeLock")
                }
                LogUtils.logDebug(TAG, "acquireWakeLock() - increasing reference count")
                // Above GINGERBREAD_MR1, each count is taken with a timeout of 60*15*1000 = 900000
                // ms, so a count that is never released still expires after 15 minutes.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    sWakeLock!!.acquire((60 * 15 * 1000).toLong())
                } else {
                    sWakeLock!!.acquire()
                }

                acquireTime = System.currentTimeMillis()
            }
        }

        @JvmStatic
        fun syncEvents(context: Context) {
            LogUtils.logDebug(TAG, "handleSyncEvents() called")
            // The lock is taken before startService, so the device stays awake until
            // onHandleIntent has run and released it.
            acquireWakeLock(context)
            val intent = Intent(context, RemindersService2::class.java)
            intent.putExtra(EXTRA_REQUEST_TYPE, RequestType.REQUEST_TYPE_SYNCHORNIZE_EVENTS.ordinal)
            context.startService(intent)
        }


        @JvmStatic
        fun enqueueEventCreation(context: Context, eventEx: ReminderItem) {
            LogUtils.logDebug(TAG, "handleEventCreation() called")
            acquireWakeLock(context)
            val intent = Intent(context, RemindersService2::class.java)
            intent.putExtra(EXTRA_REQUEST_TYPE, RequestType.REQUEST_TYPE_EVENT_CREATED.ordinal)
            // ReminderItem goes as a Parcelable extra, which onHandleIntent reads back with
            // getParcelableExtra.
            intent.putExtra(EXTRA_EVENT_EX, eventEx)
            context.startService(intent)
        }

        @JvmStatic
        fun enqueueEventRemoval(context: Context, eventEx: ReminderItem) {
            LogUtils.logDebug(TAG, "handleEventRemoval() called")
            acquireWakeLock(context)
            val intent = Intent(context, RemindersService2::class.java)
            intent.putExtra(EXTRA_REQUEST_TYPE, RequestType.REQUEST_TYPE_EVENT_DELETED.ordinal)
            intent.putExtra(EXTRA_EVENT_EX, eventEx)
            context.startService(intent)
        }

        @JvmStatic
        fun enqueueItemsOperation(context: Context, eventList: ArrayList<ReminderItem>, operationType: OperationType) {
            LogUtils.logDebug(TAG, "handleItemsOperation() called")
            acquireWakeLock(context)
            val intent = Intent(context, RemindersService2::class.java)
            intent.putExtra(EXTRA_REQUEST_TYPE, RequestType.REQUEST_TYPE_ITEMS_OPERATION.ordinal)
            intent.putExtra(EXTRA_OPERATION_TYPE, operationType.ordinal)
            intent.putParcelableArrayListExtra(EXTRA_EVENTS_EX, eventList)
            context.startService(intent)
        }

        @JvmStatic
        fun enqueueEventsOperation(context: Context, eventIdList: List<Long>, operationType: OperationType, snoozeUntil: Long) {
            LogUtils.logDebug(TAG, "handleEventsOperation() called")
            acquireWakeLock(context)
            val intent = Intent(context, RemindersService2::class.java)
            intent.putExtra(EXTRA_REQUEST_TYPE, RequestType.REQUEST_TYPE_EVENTS_OPERATION.ordinal)
            intent.putExtra(EXTRA_OPERATION_TYPE, operationType.ordinal)

            // snoozeUntil is ignored for every operation except SNOOZE.
            if (operationType === OperationType.OPERATION_TYPE_SNOOZE) {
                intent.putExtra(EXTRA_SNOOZE_UNTIL, snoozeUntil)
            }

            // The list is converted because an Intent holds a long[] extra but not a List<Long>.
            val arr = CollectionConverters.toLongArray(eventIdList)
            intent.putExtra(EXTRA_EVENT_ID_LIST, arr)

            context.startService(intent)
        }
    }
}
