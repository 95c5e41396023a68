/*
 * Drives backup and restore through the app's screens under Robolectric and checks the results on
 * disk. Each test starts from fresh data, with background tasks run inline and external storage
 * mounted, so work started by a tap has finished once the main looper is idled. Databases are
 * compared by a dump of their rows instead of their bytes, so a backup counts as right when it
 * holds the same rows as the live database.
 */
package co.selrinex.android.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.selrinex.android.R;
import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.engine.reminders.RemindersAlarmReceiver;
import co.selrinex.android.engine.reminders.RemindersService2;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.activities.BackupSettingsActivity;
import co.selrinex.android.ui.activities.RestoreActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Manual backup, automatic backup and restore, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreJobTest {
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run on the calling thread, so backups and restores finish before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StartApp.freshData();
        // Backup files are written to and looked up in this directory.
        dir = AttachmentStorage.getDirectory(AttachmentStorage.StorageDirectoryType.EXTERNAL_STORAGE_DIRECTORY_TYPE_DB_BACKUP);
    }

    @After
    public void tearDown() {
        // Resets the executor override so it does not carry into other test classes.
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as fragment transactions and the work
        // that follows a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every row of every table, in table order. */
    private static String rows(String path) {
        // Opened read-only, so dumping a backup file cannot change it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder out = new StringBuilder();
        // Tables are sorted by name and each row is prefixed with its table name, so two databases
        // with the same rows, returned in the same order, give the same text.
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null)) {
            while (tables.moveToNext()) {
                try (Cursor c = db.rawQuery("SELECT * FROM " + tables.getString(0), null)) {
                    while (c.moveToNext()) {
                        out.append(tables.getString(0));
                        for (int i = 0; i < c.getColumnCount(); i++) out.append('|').append(c.getString(i));
                        out.append('\n');
                    }
                }
            }
        } finally {
            db.close();
        }
        return out.toString();
    }

    private String dbRows() {
        return rows(app.getDatabasePath("planit.db").getPath());
    }

    private File[] backups(String prefix) {
        // Matches by file-name prefix, so manual and automatic backups are counted apart.
        return dir.listFiles((d, name) -> name.startsWith(prefix));
    }

    private File oldBackup(String name) throws Exception {
        File file = new File(dir, name);
        // Fails the test if a file of that name already existed.
        assertTrue(file.createNewFile());
        return file;
    }

    private void addMemo(String title) throws Exception {
        ExtendedMemoData memo = new ExtendedMemoData();
        memo.setTitle(title);
        DatabaseManager.getInstance(app).getMemoRepository().addItem(memo);
    }

    /** Menu backup, then the dialog's backup button with "delete old backups" as given. */
    private DialogFragment backupFromMenu(MainActivity main, boolean deleteOld) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the menu ignores a tap within 1 s of the last
        shadowOf(main).clickMenuItem(R.id.backup);
        idle();
        // The dialog is found by the tag the activity shows it under.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("backupDialogFragmentTag");
        ((CheckBox) dialog.getView().findViewById(R.id.delete_old_backups)).setChecked(deleteOld);
        dialog.getView().findViewById(R.id.button_right).performClick();
        idle();
        return dialog;
    }

    private static ScheduledAlarm alarmFor(long id) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are matched by the event id extra of their saved intent; an intent without
            // that extra reads as 0.
            if (shadowOf(alarm.operation).getSavedIntent().getLongExtra("co.selrinex.android.event_id", 0) == id) return alarm;
        }
        return null;
    }

    @Test
    public void manualBackupCopiesDatabaseAndPruningKeepsNewestManualOne() throws Exception {
        MainActivity main = (MainActivity) StartApp.launch();
        addMemo("milk");
        // Two older manual backups and one automatic one, all empty files, set up the pruning
        // check.
        File older = oldBackup("planit_m_2020_01_01_10_00_00.db");
        File old = oldBackup("planit_m_2020_01_02_10_00_00.db");
        File automatic = oldBackup("planit_a_2020_01_01.db");

        DialogFragment dialog = backupFromMenu(main, true);

        File[] manual = backups("planit_m_");
        assertEquals(1, manual.length);
        // Pruning removes the older manual backups and leaves the automatic one.
        assertFalse(older.exists() || old.exists());
        assertTrue(automatic.exists());
        assertTrue(dbRows().contains("milk"));
        // The new manual backup holds the same rows as the database, including the memo.
        assertEquals(dbRows(), rows(manual[0].getPath()));
        // the dialog closes and tells the result
        assertFalse(dialog.isAdded());
        assertEquals(app.getString(R.string.backup_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void automaticBackupSwitchSetsDailyAlarmThatWritesAutomaticBackup() throws Exception {
        StartApp.launch();
        addMemo("bread");
        BackupSettingsActivity settings = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("automatic_backup_local_storage");
        box.setChecked(true);
        idle();

        // The automatic backup's alarm is the one under event id -2, repeating once a day.
        ScheduledAlarm alarm = alarmFor(-2);
        assertNotNull(alarm);
        assertEquals(DateUtils.DAY_IN_MILLIS, alarm.getIntervalMs());
        // Delivers the alarm's intent straight to the receiver instead of waiting for the alarm to
        // go off.
        new RemindersAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        File[] automatic = backups("planit_a_");
        assertEquals(1, automatic.length);
        assertEquals(dbRows(), rows(automatic[0].getPath()));

        box.setChecked(false);
        idle();
        // Unchecking the preference cancels that alarm.
        assertNull(alarmFor(-2));
    }

    @Test
    public void restoringChosenBackupBringsBackItsRowsResyncsRemindersAndRestartsMain() throws Exception {
        MainActivity main = (MainActivity) StartApp.launch();
        ExtendedTaskData task = new ExtendedTaskData();
        task.setTitle("Call Bob");
        Reminder reminder = new Reminder();
        // The reminder lies a day ahead, so the sync after the restore schedules an alarm for it.
        reminder.setStartDate(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        task.setReminder(reminder);
        CacheManager.getInstance().getCacheReport().saveTask(app, true, task, null);
        idle();
        shadowOf(app).clearStartedServices(); // the reminder's alarm is left unset: the restore's sync sets it
        // Backs up without pruning; the memo added next makes the live database differ from the
        // backup.
        backupFromMenu(main, false);
        String backedUp = dbRows();
        addMemo("added later");
        assertNotEquals(backedUp, dbRows());
        assertNull(alarmFor(reminder.getEntryId()));

        shadowOf(main).clickMenuItem(R.id.restore);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The restore screen is started for a result, which main acts on at the end.
        assertEquals(5480, request.requestCode);
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, request.intent).setup().get();
        idle();
        ListView list = restore.findViewById(R.id.restore_backups_list);
        // Picks the first backup in the list.
        list.performItemClick(null, 0, 0);
        idle();
        // Restoring needs two confirmations, each in its own dialog.
        confirm(restore, "RESTORE_CONFIRMATION_DIALOG_TAG");
        confirm(restore, "APPROVE_RESTORE_CONFIRMATION_DIALOG_TAG");
        // The memo added after the backup is gone and the rows match the backup exactly.
        assertEquals(backedUp, dbRows());

        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(RemindersService2.class.getName(), sync.getComponent().getClassName());
        Method handle = RemindersService2.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // onHandleIntent is not public, so it is called through reflection on a service built by
        // Robolectric, running the reminder sync inline.
        handle.invoke(Robolectric.setupService(RemindersService2.class), sync);
        assertNotNull(alarmFor(reminder.getEntryId()));

        // Hands the restore's result code back to main, which finishes and starts a fresh
        // MainActivity.
        shadowOf(main).receiveResult(request.intent, shadowOf(restore).getResultCode(), null);
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks the positive button of the dialog found by tag, then idles so its work finishes.
     */
    private static void confirm(RestoreActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
