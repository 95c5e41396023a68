/*
 * Tests reminders end to end. Tasks with one-time reminders are saved through the cache's report
 * actions, and runServiceRequests hands every service intent those actions queue to a fresh
 * RemindersService2. The tests then check the resulting AlarmManager entries, the posted
 * notifications and the events table. setUp makes AsyncTask work run inline, and the main looper
 * is idled after each step so that posted work finishes before the asserts. Alarms and
 * notifications are found by the event id extra in their PendingIntents. Several tests sleep until
 * the real clock passes a reminder's time before firing its alarm through RemindersAlarmReceiver.
 */
package co.selrinex.android.engine.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.actions.ItemService;
import co.selrinex.android.core.ops.SelectionBundle;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.activities.LauncherActivity;
import co.selrinex.android.ui.details.TabsFragment;
import co.selrinex.android.ui.layouts.OneTimeReminderInCardLayout;
import co.selrinex.android.ui.layouts.ReminderCardLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RemindersFlowTest {
    private Context context;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        context = StartApp.freshData();
        // Runs each AsyncTask on the thread that submits it, so its result is in place before the
        // next assertion; tearDown undoes this for other test classes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Works the same way as MemoStoreTest.queryLong but uses the application context, and returns
     * Long.MIN_VALUE when no row matches.
     */
    static long queryLong(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("planit.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, a)) {
            return c.moveToFirst() ? c.getLong(0) : Long.MIN_VALUE;
        } finally {
            db.close();
        }
    }

    /** Saves a task with a one-time reminder through the actions and runs the service request it queues. */
    private long saveTaskWithReminder(String title, long at) {
        ExtendedTaskData task = new ExtendedTaskData();
        task.setTitle(title);
        Reminder reminder = new Reminder();
        reminder.setStartDate(at);
        task.setReminder(reminder);
        // The save queues service intents rather than scheduling directly, which is why the looper
        // is idled and the requests are then run.
        CacheManager.getInstance().getCacheReport().saveTask(context, true, task, null);
        shadowOf(Looper.getMainLooper()).idle();
        runServiceRequests();
        // The save fills in the reminder's entry id, which is the event id used in the events
        // table and in the intent extras.
        return reminder.getEntryId();
    }

    private void runServiceRequests() {
        Intent request;
        // Intents are drained until none remain, so a request started by a handled request is also
        // run in this loop.
        while ((request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            RemindersService2 service = Robolectric.setupService(RemindersService2.class);
            service.onHandleIntent(request);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScheduledAlarm alarmFor(long eventId) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Returns the first scheduled alarm whose saved intent carries this event id, or null
            // when none does; tests rely on null to detect a cancelled alarm.
            if (intent.getLongExtra("co.selrinex.android.event_id", -2) == eventId) return alarm;
        }
        return null;
    }

    private Notification notificationFor(long eventId) {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Skips the group summary and matches on the content intent's extra, whose key differs
            // from the one the alarm uses.
            if (!n.isGroupSummary() && n.contentIntent != null
                    && shadowOf(n.contentIntent).getSavedIntent().getLongExtra("co.selrinex.android.event_id_intent_key", -2) == eventId)
                return n;
        }
        return null;
    }

    // A saved reminder sets its alarm; the alarm posts the notification, which opens the app on it
    // and, swiped away, marks the reminder dismissed.
    @Test
    public void reminderIsScheduledFiredOpenedAndDismissed() throws Exception {
        long at = System.currentTimeMillis() + 4000;
        long eventId = saveTaskWithReminder("Call Bob", at);

        ScheduledAlarm alarm = alarmFor(eventId);
        assertNotNull(alarm);
        // The alarm triggers at the exact reminder time, and the same value is stored in
        // events.alarm_date.
        assertEquals(at, alarm.getTriggerAtMs());
        assertEquals(at, queryLong("SELECT alarm_date FROM events WHERE _id=?", eventId));

        // The Robolectric clock is moved past the reminder, and the loop below also waits until
        // the real clock has passed it.
        SystemClock.setCurrentTimeMillis(at + 1000);
        while (System.currentTimeMillis() <= at) Thread.sleep(50);
        // Delivers the alarm's saved intent to the receiver, as the alarm firing would.
        new RemindersAlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());

        Notification posted = notificationFor(eventId);
        assertNotNull(posted);
        assertEquals("Call Bob", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // grouped notifications are on by default: the item is posted under the group summary
        assertTrue(shadowOf(notifications).getNotification(1).isGroupSummary());
        assertEquals(posted.getGroup(), shadowOf(notifications).getNotification(1).getGroup());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("co.selrinex.android.ui.activities.LauncherActivity", open.getComponent().getClassName());
        // The reason is stored as an ordinal and stays NOT_GONE while the notification is showing,
        // and event_done is set to 1 once the reminder has fired.
        assertEquals(Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE.ordinal(),
                queryLong("SELECT notification_gone_reason FROM events WHERE _id=?", eventId));
        assertEquals(1, queryLong("SELECT event_done FROM events WHERE _id=?", eventId));

        // deleteIntent is the intent sent when the notification is swiped away. The dismissal is
        // written outside this call path, so waitFor polls for it.
        posted.deleteIntent.send();
        waitFor("SELECT notification_gone_reason FROM events WHERE _id=?", eventId,
                Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_DISMISS.ordinal());
    }

    // Two fired reminders: the first opened from its notification on a cold start, the second
    // tapped while the app is in front; each shows its own details.
    @Test
    public void remindersOpenedFromTheirNotificationsShowTheirDetails() throws Exception {
        long at = System.currentTimeMillis() + 4000;
        long first = saveTaskWithReminder("Pay rent", at);
        long second = saveTaskWithReminder("Buy milk", at);
        while (System.currentTimeMillis() <= at) Thread.sleep(50);
        for (long id : Arrays.asList(first, second)) {
            new RemindersAlarmReceiver().onReceive(context, shadowOf(alarmFor(id).operation).getSavedIntent());
        }
        AppPreferences.getInstance().setEulaAcceptedVersion();

        // Cold start: the activity is built with the first notification's tap intent.
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class, tap(first)).setup();
        assertEquals("Pay rent", shownTitle(run.get(), "Pay rent"));
        // Pausing, delivering a new intent and resuming imitates a tap while the app is in front,
        // and the same activity has to switch its details to the second reminder.
        run.pause().newIntent(tap(second)).resume();
        assertEquals("Buy milk", shownTitle(run.get(), "Buy milk"));
    }

    /** The notification's tap: its intent opens the launcher, which hands it on to the main screen. */
    private Intent tap(long eventId) {
        Intent open = shadowOf(notificationFor(eventId).contentIntent).getSavedIntent();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, open).setup().get();
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The title on the details page in front, once it is the expected one or the loads have settled. */
    private static String shownTitle(MainActivity main, String expected) throws InterruptedException {
        String shown = null;
        // Idles up to 20 times and stops early once the expected title is shown. It returns the
        // last title seen, or null if no visible page had a view, so a failed assertEquals shows
        // what was on screen.
        for (int i = 0; i < 20 && !expected.equals(shown); i++) {
            idle();
            Fragment pager = main.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
            // Only the pager page whose menu is visible counts as the page in front.
            for (Fragment page : pager.getChildFragmentManager().getFragments())
                if (page.isMenuVisible() && page.getView() != null)
                    shown = ((TextView) page.getView().findViewById(R.id.title_edit_text)).getText().toString();
        }
        return shown;
    }

    // A boot sets pending alarms again.
    @Test
    public void bootReschedulesPendingAlarms() throws Exception {
        long now = System.currentTimeMillis();
        long first = saveTaskWithReminder("Pay rent", now + 60_000);
        long second = saveTaskWithReminder("Buy milk", now + 120_000);

        // Every alarm is cancelled so that only the boot handling can put them back.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);
        // setPackage limits the broadcast to this app's own receivers.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        // Polls for up to 5 s, idling the main looper every 20 ms, until both alarms are present
        // again.
        long deadline = System.nanoTime() + 5_000_000_000L;
        while ((alarmFor(first) == null || alarmFor(second) == null) && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Rescheduling restores the original trigger times exactly.
        assertEquals(now + 60_000, alarmFor(first).getTriggerAtMs());
        assertEquals(now + 120_000, alarmFor(second).getTriggerAtMs());
    }

    // From the Reminders list: two selected reminders snoozed through the snooze grid move their
    // time and alarms; a third, dismissed, is marked so.
    @Test
    public void remindersSnoozedAndDismissedFromTheList() throws Exception {
        long at = System.currentTimeMillis() + 10_000; // still ahead while the three are saved, even on a busy host
        long first = saveTaskWithReminder("Pay rent", at);
        long second = saveTaskWithReminder("Buy milk", at);
        long third = saveTaskWithReminder("Walk dog", at);
        while (System.currentTimeMillis() <= at) Thread.sleep(50);
        for (long id : Arrays.asList(first, second, third)) {
            new RemindersAlarmReceiver().onReceive(context, shadowOf(alarmFor(id).operation).getSavedIntent());
        }
        MainActivity main = (MainActivity) StartApp.launch();
        TabsFragment tabs = StartApp.tabs(main);
        // Tab 0 holds the Reminders list used below.
        tabs.setCurrentTab(0);
        idle();
        RecyclerView list = tabs.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        // The long clicks on the first two rows start the selection mode that snooze acts on.
        list.getChildAt(0).performLongClick();
        list.getChildAt(1).performLongClick();
        idle();
        tapAction(main, R.id.snooze_reminders);
        idle();
        DialogFragment snooze = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("snoozeDialogTag");
        GridView grid = find(snooze.getDialog().getWindow().getDecorView(), GridView.class);
        // Taking the time before the click brackets the snooze: until must lie between before +
        // 3,600,000 and the current time + 3,600,000.
        long before = System.currentTimeMillis();
        grid.performItemClick(grid.getChildAt(4), 4, 4); // an hour from now
        idle();
        runServiceRequests();
        for (long id : Arrays.asList(first, second)) {
            long until = queryLong("SELECT alarm_date FROM events WHERE _id=?", id);
            assertTrue(until >= before + 3_600_000 && until <= System.currentTimeMillis() + 3_600_000);
            // Each alarm is moved to the new snooze time, and the reason becomes SNOOZE.
            assertEquals(until, alarmFor(id).getTriggerAtMs());
            assertEquals(Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_SNOOZE.ordinal(),
                    queryLong("SELECT notification_gone_reason FROM events WHERE _id=?", id));
        }

        // After the snooze, row 0 holds the remaining reminder, which is the third one.
        list.getChildAt(0).performLongClick();
        idle();
        tapAction(main, R.id.dismiss_reminders);
        idle();
        runServiceRequests();
        assertEquals(Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_DISMISS.ordinal(),
                queryLong("SELECT notification_gone_reason FROM events WHERE _id=?", third));
        // Dismissing does not move alarm_date, so it stays at the original time.
        assertEquals(at, queryLong("SELECT alarm_date FROM events WHERE _id=?", third));
    }

    // A fired reminder is snoozed and its task archived; restored after the snooze time has
    // passed, the task's reminder is shown again.
    @Test
    public void snoozedReminderIsShownAgainWhenItsArchivedTaskIsRestoredLate() throws Exception {
        long at = System.currentTimeMillis() + 3000;
        long eventId = saveTaskWithReminder("Pay rent", at);
        while (System.currentTimeMillis() <= at) Thread.sleep(50);
        new RemindersAlarmReceiver().onReceive(context, shadowOf(alarmFor(eventId).operation).getSavedIntent());
        ItemService items = CacheManager.getInstance().getCacheMaintenance();
        // The snooze expires 1.5 s from now, before the archived task is restored.
        long until = System.currentTimeMillis() + 1500;
        items.snoozeReminders(context, Arrays.asList(eventId), until);
        runServiceRequests();
        notifications.cancelAll(); // the snooze took the notification away
        // Finds the task that owns the event through their shared extended_item_id.
        List<Long> task = Arrays.asList(queryLong("SELECT tasks._id FROM tasks INNER JOIN events"
                + " ON events.extended_item_id=tasks.extended_item_id WHERE events._id=?", eventId));
        CacheManager.getInstance().getCacheReport().archiveTasks(context, true, task, null);
        runServiceRequests();
        // Archiving the task cancels the reminder's alarm.
        assertNull(alarmFor(eventId));

        while (System.currentTimeMillis() <= until) Thread.sleep(50);
        // The selection is built from the archived task's own item, and restoring it once the
        // snooze has expired posts the notification right away instead of scheduling an alarm.
        items.restoreAdvancedItems(context, true, new SelectionBundle(items.queryItems(context, null, task, null)), null);
        runServiceRequests();
        assertNotNull(notificationFor(eventId));
        assertEquals(Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE.ordinal(),
                queryLong("SELECT notification_gone_reason FROM events WHERE _id=?", eventId));
    }

    // The task page's reminder card, bound to a one-time, a recurring, then a one-time reminder
    // again, shows the one-time reminder.
    @Test
    public void reminderCardShowsOneTimeReminderAfterARecurringOne() throws Exception {
        ReminderCardLayout card = new ReminderCardLayout(StartApp.launch());
        Reminder once = new Reminder();
        once.setStartDate(System.currentTimeMillis() + 60_000);
        Reminder recurring = new Reminder();
        recurring.setStartDate(System.currentTimeMillis() + 60_000);
        recurring.setEventType(Reminder.EventType.EVENT_TYPE_REOCCURRING_REMINDER);
        card.bind(once, false);
        card.bind(recurring, false);
        card.bind(once, false);
        // Switching between reminder types replaces the card's single child rather than adding to
        // it, so after the last bind it holds one one-time layout.
        assertEquals(1, card.getChildCount());
        assertTrue(card.getChildAt(0) instanceof OneTimeReminderInCardLayout);
    }

    /** Picks an item of the selection's action mode, as its overflow menu does. */
    private static void tapAction(MainActivity main, int id) {
        // Finds the action-mode bar in the window, then its menu view, and runs the item with the
        // given id as if it had been picked.
        View bar = find(main.getWindow().getDecorView(), ActionBarContextView.class);
        find(bar, ActionMenuView.class).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Depth-first search that checks the root itself first and returns the first match in child
     * order, or null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        // Every UI step in this class waits through this helper, so changing how it settles
        // affects all of these tests.
        StartApp.settle(6, 500, 25);
    }

    /**
     * Polls the query every 20 ms for up to 5 s of monotonic time while idling the main looper.
     * The final assertEquals reports the last value read if the deadline passes.
     */
    private void waitFor(String sql, long id, long expected) throws InterruptedException {
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (queryLong(sql, id) != expected && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, queryLong(sql, id));
    }
}
