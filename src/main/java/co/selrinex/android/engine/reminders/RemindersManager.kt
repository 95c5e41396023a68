package co.selrinex.android.engine.reminders

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.format.DateUtils
import androidx.core.app.NotificationCompat
import co.selrinex.android.PlanItApplication
import co.selrinex.android.R
import co.selrinex.android.core.OperationType
import co.selrinex.android.model.ReminderItem
import co.selrinex.android.model.Reminder.NotificationGoneReason
import co.selrinex.android.model.Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_ARCHIVED
import co.selrinex.android.model.Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_COMPLETED
import co.selrinex.android.model.Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_DELETED
import co.selrinex.android.model.Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_DISMISS
import co.selrinex.android.model.Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NEVER_SHOWN
import co.selrinex.android.model.Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE
import co.selrinex.android.model.Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_RESTORE_UNDONE
import co.selrinex.android.model.Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_SNOOZE
import co.selrinex.android.preferences.AppPreferences
import co.selrinex.android.util.DateHelper
import co.selrinex.android.util.LogUtils
import co.selrinex.android.data.AttachmentDaoException
import co.selrinex.android.backup.DatabaseManager
import co.selrinex.android.storage.BackupRestoreManager
import co.selrinex.android.operation.ItemSelection
import co.selrinex.android.ui.activities.LauncherActivity
import de.greenrobot.event.EventBus

/**
 *
 * This class handles all operations for reminders: event creation, alarm triggering, pop up appearing,
 * dismissal, snoozing, undo operations, bootup completion, deletion.
 *
 * Important mechanisms that are employed by this class include:
 *
 * - start/cancel alarms
 *
 * - distribute events and corresponding work to other classes (notifications, db operations)
 *
 */
object RemindersManager {

    private val TAG = RemindersManager::class.java.simpleName

    private var taskTitle: String
    private var projectTitle: String

    /**
     * -2 rather than -1, because onAlarmPoppedUp rejects -1 as a missing ID before it checks for
     * the backup alarm. The backup alarm is scheduled and cancelled through the same receiver as
     * item alarms.
     */
    private var backupAlarmId = -2L
    /**
     * The user's settings for the channel are tied to this ID. A different ID creates a separate
     * channel with default settings.
     */
    private var channelId : String = "remindersNotificationId"
    private var groupKey : String = "co.selrinex.android.GROUP_NOTIFICATIONS"
    private var bootUpOccurred = false

    init {
        LogUtils.d(TAG, "init() called")
        val context = PlanItApplication.getContext()
        val resources = context.resources
        taskTitle = resources.getString(R.string.single_notification_task_title)
        projectTitle = resources.getString(R.string.single_notification_project_title)
        // The object initializer runs on first access, so on API 26 and later the channel exists
        // before this class posts anything.
        createNotificationChannel(resources, context)
    }

    private fun createNotificationChannel(resources: Resources, context: Context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name = resources.getString(R.string.reminders_notification_channel_name)
            val description = resources.getString(R.string.reminders_notification_channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH

            val channel = NotificationChannel(channelId, name, importance)
            channel.description = description
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }



    /**
     * Has to be called whenever the device finishes booting. This will
     * re-register all alarms of the device into the OS (this is needed because the OS is
     * losing all issued alarms on reboot).
     *
     * This method also schedules an alarm for daily backups if enabled by the user preferences.
     *
     */
    fun onBootupCompleted(context: Context) {
        LogUtils.d(TAG, "onBootupCompleted(): called. sBootUpOccurredAlready: ${bootUpOccurred}")
        // Only the first boot up report is handled
        if (bootUpOccurred)
            return

        bootUpOccurred = true
        val databaseManager = DatabaseManager.getInstance(context)

        try {
            val combinedRepo = databaseManager.deletedItemsCleaner
            /*
            We only need any operation, so that the DB
            is open and ready for subsequent calls
             */
            combinedRepo.cleanupEvents()
        } catch (e: AttachmentDaoException) {
            e.printStackTrace()
        }

        // Re-sync / Re-populate the alarms
        syncEvents(context)

        // Schedule daily backup if enabled
        val backupRestoreManager = BackupRestoreManager.getInstance()
        if (backupRestoreManager.isBackupEnabled) {
            val context2: Context = PlanItApplication.getContext()
            val nextAlarmTimeMillis = scheduleDailyAlarm(context2)
            //  if the next daily alarm is not today, a backup is started now as well
            if (DateHelper.daysFromToday(nextAlarmTimeMillis) > 0)
                backupRestoreManager.startBackup(context)
        }
    }

    fun cancelAllNotifications(context: Context) {
        //todo is there an API method to just remove all the REMINDER-GROUP instead?

        val reminderManager = DatabaseManager.getInstance(context)
        try {
            val ds = reminderManager.eventDao
            val allEventExs = ds.pendingAttachments
            allEventExs?.let {
                //Use this to remove all according to event ids
                if (it.isNotEmpty()) {
                    val ids = ArrayList<Long>()
                    for (att in it) {
                        ids.add(att.entryId)
                    }
                    // Uses the entry IDs of the pending items.
                    removeNotifications(ids, context)
                }
            }
        } catch (e: AttachmentDaoException) {
            e.printStackTrace()
        }
    }


    /**
     * Schedule a daily alarm for:
     *  - Daily backup Event.
     *
     * @return the  time in milliseconds from midnight January 1, 1970 that the next
     * daily occurrence of the alarm is set.
     */
    fun scheduleDailyAlarm(context: Context): Long {
        val dailyBackUpOperationTime = DateHelper.nextOccurrenceAt(2, 22)
        val nextAlarmTimeMillis = dailyBackUpOperationTime
        RemindersAlarmReceiver.scheduleRepeatingAlarm(context, backupAlarmId, nextAlarmTimeMillis,
                DateUtils.DAY_IN_MILLIS)
        return nextAlarmTimeMillis
    }

    /**
     * For every item in the DB, the following should apply:
     *
     * - Reshow the notification of the recent instance if it should still be visible.
     * - Register an alarm for the next instance (if the alarm date is in the past, produce an upcoming instance) with the OS
     */
    fun syncEvents(context: Context) {
        LogUtils.d(TAG, "syncEvents() called.")

        // use the application context for the db instance
        val applicationContext: Context = context.applicationContext
        val reminderManager = DatabaseManager.getInstance(applicationContext)
        var allEventExs: List<ReminderItem>? = null
        val listToNotify = ArrayList<ReminderItem>()
        val listToUpdate = ArrayList<ReminderItem>()
        var eventFlags = 0
        try {
            val ds = reminderManager.eventDao
            allEventExs = ds.attachments
        } catch (e: AttachmentDaoException) {
            e.printStackTrace()
        }


        // A failed DB read leaves the list null, and then the sync neither shows nor schedules
        // anything.
        allEventExs?.let {
            val currentTimeMillis = System.currentTimeMillis()

            var newShownInstance: Long
            var newDismissDate: Long
            var needToUpdate: Boolean

            for (eventEx in it) {
                newShownInstance = -1L
                newDismissDate = -1L
                needToUpdate = false
                // -1 means there is no instance to show; only the alarm handling below applies to
                // the item.
                val recentInstance = eventEx.getUpperBound(currentTimeMillis)
                if (recentInstance != -1L) {
                    val goneReason: NotificationGoneReason = eventEx.goneReason
                    when (goneReason) {
                        NOTIFICATION_GONE_REASON_NEVER_SHOWN -> {
                            newShownInstance = recentInstance
                            newDismissDate = recentInstance
                        }
                        NOTIFICATION_GONE_REASON_NOT_GONE -> {
                            val shownTime = eventEx.shownTime
                            val dismissTime = eventEx.dismissTime
                            // The notification was visible before. If a newer instance has started
                            // since it was shown, that instance replaces it; otherwise it is
                            // reshown with its saved shown and dismiss times.
                            if (shownTime < recentInstance) {
                                newShownInstance = recentInstance
                                newDismissDate = recentInstance
                            } else {
                                newShownInstance = shownTime
                                newDismissDate = dismissTime
                            }
                        }
                        NOTIFICATION_GONE_REASON_SNOOZE -> {
                            val shownTime = eventEx.shownTime
                            val alarmDate = eventEx.reminderTime

                            // A newer instance supersedes the snooze. For the same instance, the
                            // notification comes back only once reminderTime, which holds the
                            // snooze date, is at or before now. Until then nothing is shown, and
                            // the pending snooze alarm is re-registered below.
                            if (shownTime < recentInstance) {
                                newShownInstance = recentInstance
                                newDismissDate = recentInstance
                            } else {
                                when {
                                    alarmDate == -1L -> {
                                        LogUtils.e(TAG, "invalid alarm date in boot with gone reason snooze")
                                    }
                                    alarmDate < recentInstance -> {
                                        LogUtils.e(TAG, "unexpected alarm date < recent instance date in boot with gone reason snooze")
                                    }
                                    else -> {
                                        // reshow only when the snooze date has passed
                                        if (alarmDate <= currentTimeMillis) {
                                            newShownInstance = shownTime
                                            newDismissDate = alarmDate
                                        }
                                    }
                                }
                            }
                        }
                        // A dismissed notification stays hidden until a newer instance begins.
                        NOTIFICATION_GONE_REASON_DISMISS -> {
                            val shownTime = eventEx.shownTime
                            if (shownTime < recentInstance) {
                                newShownInstance = recentInstance
                                newDismissDate = recentInstance
                            }
                        }
                        else -> {
                            // Archived, completed, deleted and restore-undone items keep their
                            // notification hidden here.
                            LogUtils.e(TAG, "unexpected gone reason in boot scenario:" + goneReason.name)
                        }
                    }
                }

                // -1 means nothing to show. Any other value reshows the item as not gone and
                // queues it for saving.
                if (newShownInstance != -1L) {
                    eventEx.shownTime = newShownInstance
                    eventEx.dismissTime = newDismissDate
                    eventEx.goneReason = NOTIFICATION_GONE_REASON_NOT_GONE
                    listToNotify.add(eventEx)
                    listToUpdate.add(eventEx)
                    needToUpdate = true
                    eventFlags = eventFlags or 8
                }

                // Independently of what happened we need to schedule a new alarm if yet to be notified
                if (!eventEx.isNotified) {
                    val alarmDate = eventEx.reminderTime
                    if (alarmDate > currentTimeMillis) {
                        // todo this is overwriting a perfectly valid alarm
                        RemindersAlarmReceiver.scheduleAlarm(context, alarmDate, eventEx.entryId)
                        eventFlags = eventFlags or 0x10
                        // A future alarm is only re-registered with the OS and the stored date is
                        // unchanged. The item is saved only if it was already queued for a reshown
                        // notification.
                        continue
                    }

                    // we need to iterate all alarm dates until we get to the next valid one
                    val updatedAlarmDate = eventEx.getLowerBound(currentTimeMillis)
                    if (updatedAlarmDate == -1L) {
                        eventEx.isNotified = true
                    } else {
                        RemindersAlarmReceiver.scheduleAlarm(context, updatedAlarmDate, eventEx.entryId)
                        eventEx.reminderTime = updatedAlarmDate
                        eventFlags = eventFlags or 0x10
                    }
                    // Keeps the item from being added twice when it is already queued for a
                    // reshown notification.
                    if (!needToUpdate)
                        listToUpdate.add(eventEx)
                }
            }

            // Notifications go out before the save. The flags collected over all items are posted
            // once for the whole batch.
            if (listToNotify.isNotEmpty()) {
                sendNotifications(context, listToNotify)
            }

            if (listToUpdate.isNotEmpty()) {
                updateDbAndSendEventBusNotification(listToUpdate, eventFlags)
            }
        }
    }


    private fun createLauncherPendingIntent(context: Context, eventId: Long): PendingIntent {
        val notificationIntent = Intent(context, LauncherActivity::class.java)
        notificationIntent.putExtra("co.selrinex.android.event_id_intent_key", eventId)
        // Using the entry ID as request code gives one PendingIntent per item. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing intent with the same code. The request code is the
        // low 32 bits of the ID.
        return PendingIntent.getActivity(context, eventId.toInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }


    /**
     * Called when an alarm pops up. The backup alarm starts a backup; for an item the notification
     * of its recent instance is shown and the alarm for its next instance is scheduled.
     */
    fun onAlarmPoppedUp(context: Context, itemID: Long) {
        LogUtils.d(TAG, "onAlarmPoppedUp() called. eventId:" + java.lang.Long.toHexString(itemID))

        if (itemID == -1L) {
            LogUtils.e(TAG, "missing event ID on alarm pop up")
            return
        }

        if (itemID == backupAlarmId.toLong()) {
            BackupRestoreManager.getInstance().startBackup(context)
            return
        }

        val eventIds = ArrayList<Long>(1)
        eventIds.add(itemID)
        val currentTime = System.currentTimeMillis()
        var alarmDate: Long
        var eventEx: ReminderItem? = null
        var allEventEx: List<ReminderItem>? = null
        var flags : Int

        if (itemID == -1L) {
            LogUtils.e(TAG, "onAlarmPoppedUp() invalid event ID")
            return
        }

        val reminderManager = DatabaseManager.getInstance(context)

        try {
            val ds = reminderManager.eventDao
            // An empty result makes it[0] throw IndexOutOfBoundsException. That exception is
            // caught and leaves eventEx null, so the method returns.
            allEventEx = ds.getAttachmentsByIds(eventIds)
            allEventEx?.let {
                eventEx = it[0]
            }

        } catch (e: AttachmentDaoException) {
            e.printStackTrace()
        } catch (ex: IndexOutOfBoundsException) {
            ex.printStackTrace()
        }

        if (eventEx == null || allEventEx == null) {
            return
        }

        LogUtils.d(TAG, "Alarm issued for " + eventEx!!.subtitle)
        alarmDate = eventEx!!.reminderTime
        flags = 0

        val recentInstance = eventEx!!.getUpperBound(currentTime)

        // We want to show a notification only if there is a valid instance
        if (recentInstance == -1L)  {
            // nothing to show
        } else {
            // A differing alarm date means the alarm was a snooze. Either way dismissTime records
            // the date that fired.
            if (alarmDate == recentInstance) {
                LogUtils.d(TAG, "alarm date equals recent instance")
            }
            else {
                LogUtils.d(TAG, "alarm date is a snooze of recent instance")
            }
            eventEx!!.shownTime = recentInstance
            eventEx!!.dismissTime = alarmDate
            eventEx!!.goneReason = NOTIFICATION_GONE_REASON_NOT_GONE
            flags = flags or 8
            // allEventEx holds only this item, so only its notification is posted.
            sendNotifications(context, allEventEx!!)
        }

        // The next alarm is computed from now, so a snooze alarm does not repeat. When no later
        // instance exists, the item is flagged notified.
        val updatedAlarmDate = eventEx!!.getLowerBound(currentTime)
        if (updatedAlarmDate == -1L) {
            eventEx!!.isNotified = true
        } else {
            RemindersAlarmReceiver.scheduleAlarm(context, updatedAlarmDate, itemID)
            eventEx!!.reminderTime = updatedAlarmDate
        }

        if (flags != 0) {
            updateDbAndSendEventBusNotification(allEventEx!!, flags)
        }
    }

    /**
     * Called when a notification is swiped away: the item is marked as dismissed.
     */
    fun onNotificationDismissed(context: Context, itemID: Long) {
        if (itemID == -1L) {
            LogUtils.e(TAG, "onNotificationDismissed(): missing event ID")
            return
        }

        val eventIds = ArrayList<Long>(1)
        eventIds.add(itemID)
        this.internalHandleDismissOperation(eventIds, false)
    }


    /**
     * Currently two actions need to be performed:
     *
     *  - Remove any pending alarms (could be a snooze alarm issued after the pop up appeared)
     *  - Remove an associated notification from the status bar if its still there.
     *
     */
    fun handleEventDeletion(eventEx: ReminderItem) {
        val msg = "internalHandleEventDeletion() called. eventId:" +
                java.lang.Long.toHexString(eventEx.entryId)
        var flags = 0
        LogUtils.d(TAG, msg)
        // Only a still-visible notification is removed. The item is not saved here; only the bus
        // event is posted.
        if (eventEx.goneReason == NOTIFICATION_GONE_REASON_NOT_GONE) {
            val eventIds = ArrayList<Long>(1)
            eventIds.add(eventEx.entryId)
            val context: Context = PlanItApplication.getContext()
            removeNotifications(eventIds, context)
            flags = 2
        }
        // reminderTime -1 means no alarm was set, so there is nothing to cancel.
        if (!eventEx.isNotified && eventEx.reminderTime != -1L) {
            RemindersAlarmReceiver.cancelReminder(PlanItApplication.getContext(), eventEx.entryId)
            flags = flags or 0x20
        }
        if (flags != 0) {
            EventBus.getDefault().post(ItemSelection(flags, eventEx.entryId, eventEx.sortKey, false))
        }
    }

    /**
     * Operation type B:
     *
     * For every non pinned item the notification of its recent instance is reshown if needed
     * and the alarm for its next instance is scheduled.
     * @param allEventExs
     */
    fun handleItemsOperationTypeB(operationType: OperationType, allEventExs: List<ReminderItem>) {
        LogUtils.d(TAG, "internalHandleItemsOperationTypeB() called. #events:" +
            allEventExs.size.toString() + "operation type:" + operationType.name)
        val eventsToUpdate = ArrayList<ReminderItem>()
        val listToNotify = ArrayList<ReminderItem>()

        val currentTimeMillis = System.currentTimeMillis()
        var statusFlags = 0

        for (currEventEx: ReminderItem in allEventExs) {
            var needToChangeInDB = false

            // pinned items are skipped
            if (currEventEx.isPinned) {
                continue
            }

            // This call may rewrite shownTime and dismissTime, so it must run before the item is
            // saved.
            if (shouldSendNotificationForItemsOperation(operationType, currEventEx, currentTimeMillis)) {
                currEventEx.goneReason = NOTIFICATION_GONE_REASON_NOT_GONE
                listToNotify.add(currEventEx)
                needToChangeInDB = true
                eventsToUpdate.add(currEventEx)
                statusFlags = statusFlags or 8
            }

            var updatedAlarmDate = currEventEx.reminderTime

            // a passed alarm date is moved to the next instance
            if (updatedAlarmDate != -1L && updatedAlarmDate <= currentTimeMillis) {
                updatedAlarmDate = currEventEx.getLowerBound(currentTimeMillis)
            }

            if (updatedAlarmDate != -1L) {
                currEventEx.reminderTime = updatedAlarmDate
                // isNotified is cleared so that a later syncEvents re-registers this alarm.
                currEventEx.isNotified = false
                statusFlags = statusFlags or 0x10
                RemindersAlarmReceiver.scheduleAlarm(PlanItApplication.getContext(), updatedAlarmDate, currEventEx.entryId)
                if (!needToChangeInDB) {
                    eventsToUpdate.add(currEventEx)
                }
            }
        }

        if (listToNotify.size > 0) {
            val context = PlanItApplication.getContext()
            sendNotifications(context, listToNotify)
        }

        if (eventsToUpdate.size > 0) {
            updateDbAndSendEventBusNotification(eventsToUpdate, statusFlags)
        }
    }

    fun cancelBackupAlarm(context: Context) {
        RemindersAlarmReceiver.cancelReminder(context, backupAlarmId)
    }

    /**
     * Removes the notifications of the given items from the drawer.
     *
     * @param eventIds
     */
    private fun removeNotifications(eventIds: List<Long>, context: Context) {
        LogUtils.d(TAG, "removeNotifications() called #events:" + eventIds.size)
        val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager
        // The ID passed to cancel is the low 32 bits of the entry ID, the same value notify uses.
        for (eventId in eventIds) {
            notificationManager.cancel(eventId.toInt())
        }
    }

    private fun createNotificationBuilder(context: Context, title: String, message: String, color: Int, eventId: Long): NotificationCompat.Builder {
        ///Create the notification
        val pendingIntent = createLauncherPendingIntent(context, eventId)
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_24dp)
        // 2 is the highest NotificationCompat priority. Devices before API 26 use it in place of
        // the channel importance.
        notificationBuilder.setPriority(2)
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(message)
        notificationBuilder.setColor(color)
        // The summary and every item notification share this key, so they bundle together under
        // the summary.
        notificationBuilder.setGroup(groupKey)
        // sound, vibration and lights
        notificationBuilder.setDefaults(7)
        notificationBuilder.setContentIntent(pendingIntent)

        //todo add current shown instance

        return notificationBuilder
    }

    /**
     * Effect of gone reason in this sub-process:
     * SNOOZE --> the alarm is rescheduled for the next instance, or cancelled if there is none
     *
     * All items are then marked as not gone and their notifications are shown again.
     */
    fun internalHandleUndoSnoozeOperation(eventIdList: List<Long>) {

        LogUtils.d(TAG, "internalHandleUndoSnoozeOperation() called. events:" + eventIdList.size)
        val context: Context = PlanItApplication.getContext()
        val currentTimeMillis = System.currentTimeMillis()
        var eventEx: ReminderItem?
        var flags = 0

        if (eventIdList.size == 0) {
            LogUtils.d(TAG, "internalHandleUndoSnoozeOperation() empty event ID list")
            return
        }
        var allEvenEx: List<ReminderItem>? = null
        val dbAdapter = DatabaseManager.getInstance(context)
        try {
            allEvenEx = dbAdapter.eventDao.getAttachmentsByIds(eventIdList)
        } catch (e: AttachmentDaoException) {
            e.printStackTrace()
        }

        allEvenEx?.let {
            for (i in it.indices) {
                eventEx = it[i]
                // Only snoozed items have their alarm moved from the snooze date to the next
                // regular instance. Other items keep their alarm.
                if (eventEx!!.goneReason == NOTIFICATION_GONE_REASON_SNOOZE) {
                    //   reSchedule alarm for the next instance
                    val updatedAlarmDate = eventEx!!.getLowerBound(currentTimeMillis)
                    if (updatedAlarmDate == -1L) {
                        RemindersAlarmReceiver.cancelReminder(PlanItApplication.getContext(), eventEx!!.entryId)
                        eventEx!!.isNotified = true
                        flags = flags or 0x20
                    } else {
                        RemindersAlarmReceiver.scheduleAlarm(context, updatedAlarmDate, eventEx!!.entryId)
                        eventEx!!.reminderTime = updatedAlarmDate
                        flags = flags or 0x10
                    }
                }

                // the undone item is immediately retriggered.
                eventEx!!.goneReason = NOTIFICATION_GONE_REASON_NOT_GONE
            }
            this.sendNotifications(context, it)
            flags = flags or 0x48
            this.updateDbAndSendEventBusNotification(it, flags)
        }


    }

    private fun sendNotifications(context: Context, allEventEx: List<ReminderItem>) {
        LogUtils.d(TAG, "sendNotifications() called #events:" + allEventEx.size)
        val useGroup = AppPreferences.getInstance().isGroupNotifications

        val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager
        var title: String
        var message: String
        var reminderId: Long
        var color: Int
        val resources = context.resources

        // Notification bundles under a summary appear from API 24. The summary is posted under
        // notification ID 1, with a launcher intent for ID 1, when grouped notifications are on.
        if (useGroup && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            title = resources.getString(R.string.reminders_group_summary_title)
            val groupSummaryNotificationBuilder = createNotificationBuilder(context, title, title,
                    resources.getColor(R.color.primary_color), 1)
            /*
        Set the group summary notification as group summary
         */
            groupSummaryNotificationBuilder.setGroupSummary(true)
            val inboxStyle = NotificationCompat.InboxStyle()
            inboxStyle.setBigContentTitle(title)
            groupSummaryNotificationBuilder.setStyle(inboxStyle)
            notificationManager.notify(1, groupSummaryNotificationBuilder.build())
        }

        for (eventEx in allEventEx) {
            reminderId = eventEx.entryId
            // isEnabled selects the task title and color; otherwise the project ones are used.
            title = if (eventEx.isEnabled)
                this.taskTitle
            else
                this.projectTitle

            //todo add another column to the reminders db
            color = resources.getColor(if (eventEx.isEnabled)
                R.color.tasks_specific_color
            else
                R.color.projects_specific_color)

            message = eventEx.subtitle

            val cBuilder = createNotificationBuilder(context, title, message, color, reminderId)
            /*
                Attach the swipe dismiss handler to the notification builder
                 */
            val pendingDeleteIntent = RemindersNotificationDismissed.buildDismissIntent(context, reminderId)
            cBuilder.setDeleteIntent(pendingDeleteIntent)
            // Posting again under the same ID replaces the item's earlier notification instead
            // of adding a second one.
            notificationManager.notify(reminderId.toInt(), cBuilder.build())
        }
    }

    /**
     * Saves the items to the DB and, if any flags are set, posts their IDs and sort keys
     * on the event bus.
     */
    private fun updateDbAndSendEventBusNotification(allEventExs: List<ReminderItem>, eventFlags: Int) {
        LogUtils.d(TAG, "updateDbAndSendEventBusNotification() #events: ${allEventExs.size} eventFlags:${eventFlags}")
        val reminderManager = DatabaseManager.getInstance(PlanItApplication.getContext())
        var hasError = false

        try {

            val ds = reminderManager.eventDao

            // A failed save is still reported on the bus with hasError set, so listeners hear
            // about the batch either way.
            ds.saveAttachments(allEventExs)
        } catch (e: AttachmentDaoException) {
            e.printStackTrace()
            hasError = true
        }

        // With zero flags the items are saved but no event is posted. IDs and sort keys are
        // parallel lists matched by index.
        if (eventFlags != 0) {
            val mIds = ArrayList<Long>(allEventExs.size)
            val mSortKeys = ArrayList<Long>(allEventExs.size)
            for (i in allEventExs.indices) {
                mIds.add(allEventExs[i].entryId)
                mSortKeys.add(allEventExs[i].sortKey)
            }
            EventBus.getDefault().post(ItemSelection(eventFlags, mIds, mSortKeys, hasError))
        }
    }

    /**
     * Operation type A: shown notifications get the gone reason of the operation type and are
     * removed, pending alarms are cancelled.
     */
    fun internalHandleItemsOperationTypeA(operationType: OperationType, allEventInstances: List<ReminderItem>){
        LogUtils.d(TAG, "internalHandleItemsOperationTypeA() called. operationType:" +  operationType +
            "events:" + allEventInstances.size)
        val list_size = allEventInstances.size
        val listToCancel = ArrayList<Long>()
        val listToUpdate = ArrayList<ReminderItem>()
        val context: Context = PlanItApplication.getContext()
        var flags = 0

        for (i in 0 until list_size) {
            val currEventEx = allEventInstances[i]
            var added = false
            if (currEventEx.goneReason == NOTIFICATION_GONE_REASON_NOT_GONE) {
                listToCancel.add(currEventEx.entryId)
                // Only a visible notification takes the operation's gone reason. That reason is
                // what later lets a type B operation reshow it.
                currEventEx.goneReason = NotificationGoneReason.fromOperationType(operationType)
                listToUpdate.add(currEventEx)
                added = true
                flags = flags or 2
            }


            //   in all cases we want to cancel any pending alarms
            if (!currEventEx.isNotified && currEventEx.reminderTime != -1L) {
                RemindersAlarmReceiver.cancelReminder(context, currEventEx.entryId)
                currEventEx.isNotified = true
                if (!added) {
                    listToUpdate.add(currEventEx)
                }
                flags = flags or 0x20
            }
        }

        if (listToCancel.size > 0) {
            removeNotifications(listToCancel, context)
        }

        if (listToUpdate.size > 0) {
            updateDbAndSendEventBusNotification(listToUpdate, flags)
        }
    }

    /**
     * Marks the items as dismissed.
     *
     * @param showSnackbar Passed as false from the notification dismissed handling; when true the
     * notifications are removed as well.
     */
    fun internalHandleDismissOperation(eventIdList: List<Long>, showSnackbar: Boolean) {
        LogUtils.d(TAG, "internalHandleDismissOperation() called. events:" + eventIdList.size)

        if (eventIdList.size == 0) {
            LogUtils.e(TAG, "internalHandleDismissOperation() empty event ID list")
            return
        }
        var allEventEx: List<ReminderItem>? = null
        val dbAdapter = DatabaseManager.getInstance(PlanItApplication.getContext())
        try {
            allEventEx = dbAdapter.eventDao.getAttachmentsByIds(eventIdList)
        } catch (e: AttachmentDaoException) {
            e.printStackTrace()
        }

        allEventEx?.let {
            //   mark all as dismissed
            for (i in it.indices) {
                val currEventEx = it[i]
                currEventEx.goneReason = NOTIFICATION_GONE_REASON_DISMISS
            }
            val eventFlags: Int
            // The swipe handler passes false because its notification is already gone; other
            // callers need the notifications removed here. The two cases post 2 and 4
            // respectively.
            if (showSnackbar) {
                eventFlags = 2
                this.removeNotifications(eventIdList, PlanItApplication.getContext())
            } else {
                eventFlags = 4
            }
            this.updateDbAndSendEventBusNotification(it, eventFlags)
        }



    }


    /**
     * Handles:
     *  - item snooze
     *
     *  Conditions:
     *  - Item exists in db
     *  - Snooze date is valid
     *
     */
    fun handleSnoozeOperation(snoozeDateMillis : Long, eventIdList: List<Long>) {
        LogUtils.d(TAG, "internalHandleSnoozeOperation() called. events:" +
                eventIdList.size + "snoozeDate:" + snoozeDateMillis)

        val currentTimeMillis = System.currentTimeMillis()
        var eventEx: ReminderItem?
        var allEventEx: List<ReminderItem>? = null
        var updatedAlarmDate: Long
        var flags:Int
        val dbAdapter: DatabaseManager
        var logMsg:String

        if (eventIdList.size == 0) {
            LogUtils.e(TAG, "empty event ID list")
            return
        }

        // A snooze at or before now is rejected, and no item is changed.
        if (snoozeDateMillis <= currentTimeMillis) {
            logMsg = "past snooze time:" + snoozeDateMillis + " current time:" + currentTimeMillis
            LogUtils.e(TAG, logMsg)
            return
        }

        dbAdapter = DatabaseManager.getInstance(PlanItApplication.getContext())
        try {

            allEventEx = dbAdapter.eventDao.getAttachmentsByIds(eventIdList)
        } catch (e: AttachmentDaoException) {
            e.printStackTrace()
        }

        allEventEx?.let {
            var i = 0
            flags = 0

            while (i < it.size) {
                eventEx = it[i]
                ///check the next alarm date
                updatedAlarmDate = eventEx!!.getLowerBound(currentTimeMillis)
                // The snooze only takes effect when it ends before the next regular alarm.
                // Example: with the next regular alarm at 10:00, a snooze to 09:30 snoozes the
                // item and moves its alarm to 09:30. A snooze to 10:00 or 10:30 marks it dismissed
                // instead, since equal dates count as dismissed.
                if (updatedAlarmDate != -1L && snoozeDateMillis >= updatedAlarmDate) {
                    // the next alarm comes before the snooze date: mark as dismissed
                    eventEx!!.goneReason = NOTIFICATION_GONE_REASON_DISMISS
                    flags = flags or 2
                } else {
                    eventEx!!.goneReason = NOTIFICATION_GONE_REASON_SNOOZE
                    flags = flags or 1 or 0x10

                    // Scheduling under the item's entry ID replaces its alarm with the snooze
                    // time. reminderTime and isNotified are set to match, so a later syncEvents
                    // re-registers the snooze alarm rather than the regular one.
                    RemindersAlarmReceiver.scheduleAlarm(PlanItApplication.getContext(), snoozeDateMillis, eventEx!!.entryId)
                    eventEx!!.reminderTime = snoozeDateMillis
                    eventEx!!.isNotified = false
                }
                i++
            }

            val context = PlanItApplication.getContext()
            removeNotifications(eventIdList, context)

            updateDbAndSendEventBusNotification(it, flags)

        }

    }

    fun internalHandleUndoDismissOperation(eventIdList: List<Long>) {
        LogUtils.d(TAG, "internalHandleUndoDismissOperation() called. events:" + eventIdList.size)
        val context: Context = PlanItApplication.getContext()

        if (eventIdList.size == 0) {
            return
        }
        var allEventEx: List<ReminderItem>? = null
        val dbAdapter = DatabaseManager.getInstance(context)
        try {

            allEventEx = dbAdapter.eventDao.getAttachmentsByIds(eventIdList)
        } catch (e: AttachmentDaoException) {
            e.printStackTrace()
        }

        allEventEx?.let {
            //mark all as not gone
            var currEventEx: ReminderItem? = null
            for (i in it.indices) {
                currEventEx = it[i]

                // Alarms are left untouched; only the gone reason changes, and the notifications
                // are posted again.
                currEventEx!!.goneReason = NOTIFICATION_GONE_REASON_NOT_GONE
            }

            this.sendNotifications(context, it)

            updateDbAndSendEventBusNotification(it, 0x88)
        }

    }

    /**
     * Decides whether the notification of the recent instance has to be shown again after an
     * items operation of type B.
     */
    private fun shouldSendNotificationForItemsOperation(operationType: OperationType, eventEx:ReminderItem, currentTimeMillis :Long):Boolean {
        var logMsg: String

        var alarmDate: Long
        var recentInstance: Long

        recentInstance = eventEx.getUpperBound(currentTimeMillis)
        if (recentInstance == -1L){
            return false
        }

        val shownTime = eventEx.shownTime
        // A shownTime of -1, or one older than the recent instance, means that instance was never
        // shown. It is recorded as shown and dismissed at its own start and is always displayed.
        if (shownTime == -1L || shownTime < recentInstance) {
            //set recent instance as shown date and dismissed date
            eventEx.shownTime = recentInstance
            eventEx.dismissTime = recentInstance
            return true
        }

        //check the notification gone reason to find if it is wiped, dismissed, or snoozed
        val currentGoneReason = eventEx.goneReason
        logMsg = "shouldSendNotificationFollowingItemsOperationTypeB() gonereason:" + currentGoneReason.name
        LogUtils.d(TAG, logMsg)
        when (currentGoneReason) {
            NOTIFICATION_GONE_REASON_NEVER_SHOWN,
            NOTIFICATION_GONE_REASON_NOT_GONE -> {
                logMsg = "shouldSendNotificationFollowingItemsOperationTypeB() gonereason unexpected:" + currentGoneReason.name
                LogUtils.e(TAG, logMsg)
            }
            NOTIFICATION_GONE_REASON_SNOOZE -> {
                alarmDate = eventEx.reminderTime
                if (alarmDate == -1L) {
                    logMsg = "shouldSendNotificationFollowingItemsOperationTypeB()" +
                            "undefined snooze time with gone reason snooze"
                    LogUtils.e(TAG, logMsg)
                } else if (alarmDate <= currentTimeMillis) {
                    eventEx.dismissTime = alarmDate
                    logMsg = "Snooze date < current time ==> show notification"
                    LogUtils.d(TAG, logMsg)
                    return true
                }
            }
            // Items hidden by an earlier type A operation are shown again.
            NOTIFICATION_GONE_REASON_ARCHIVED,
            NOTIFICATION_GONE_REASON_COMPLETED,
            NOTIFICATION_GONE_REASON_RESTORE_UNDONE,
            NOTIFICATION_GONE_REASON_DELETED -> {
                logMsg = "previous items operation hid the notification. reshowing"
                LogUtils.d(TAG, logMsg)
                return true
            }
            else -> {
            }
        }

        return false
    }


    fun internalHandleEventCreation(eventEx: ReminderItem){
        LogUtils.d(TAG, "internalHandleEventCreation() called. eventId:" + java.lang.Long.toHexString(eventEx.entryId))
        var flags = 0
        val context : Context = PlanItApplication.getContext()
        val listToUpdateInDb = ArrayList<ReminderItem>()
        listToUpdateInDb.add(eventEx)
        val now = System.currentTimeMillis()
        val recentInstance = eventEx.getUpperBound(now)

        // sendNotifications reads only the title, the enabled flag and the entry ID. Posting
        // before shownTime is set therefore shows the same content.
        if (recentInstance != -1L){
            this.sendNotifications(context, listToUpdateInDb)
            eventEx.shownTime = recentInstance
            eventEx.dismissTime = recentInstance
            eventEx.goneReason = NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE
            flags = 8
        }

        // Computed from now whether or not a notification was shown. -1 means no future instance,
        // so the item is flagged notified.
        val alarmDate = eventEx.getLowerBound(now)
        if (alarmDate == -1L) {
            eventEx.isNotified = true

        } else {
            LogUtils.d(TAG, "internalHandleEventCreation() setting alarm. date:" + alarmDate)
            RemindersAlarmReceiver.scheduleAlarm(context, alarmDate, eventEx.entryId)
            eventEx.reminderTime = alarmDate
            flags = flags or 0x10
        }

        // The item is always saved, even with zero flags. The bus event is posted only when a
        // notification was shown or an alarm set.
        updateDbAndSendEventBusNotification(listToUpdateInDb, flags)
    }


}
