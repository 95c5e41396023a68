/*
 * Checks which item ids the item operations return for a project's range and for the reminders
 * list, using a fresh database per test. Items are added through the repositories of
 * DatabaseManager, the ids are read back with ReminderItem filter specs built by spec, and one
 * event column is set with raw SQL between two checks.
 */
package co.selrinex.android.items.idlists;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.core.Priority;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Reminder;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdListsTest {
    // not archived, every priority, reminder-hidden items too
    private static final int ACTIVE = 0x3F2;

    /**
     * Every spec here shares the same second argument and priority schema, so only the flag bits
     * differ between the specs a test passes.
     */
    private static ReminderItem spec(int flags) {
        return new ReminderItem(flags, 3, PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES);
    }

    // A project lists only its own items; the reminders list only items whose notification shows.
    @Test
    public void projectMembersAndShownRemindersAreListed() throws Exception {
        // freshData clears the spec manager singleton and reopens planit.db, so rows from other
        // tests cannot reach the id lists.
        Context context = StartApp.freshData();
        DatabaseManager dm = DatabaseManager.getInstance(context);

        // The hosting project only needs its entry id set; that id is what ties the task to the
        // project.
        long projectId = dm.getProjectRepository().addProject(new ExtendedProjectData());
        ExtendedTaskData inside = new ExtendedTaskData();
        BasicProjectData host = new BasicProjectData();
        host.setEntryId(projectId);
        inside.setHostingProject(host);
        inside.setSecondaryPriority(Priority.NORMAL);
        long insideId = dm.getTaskRepository().addTask(inside);
        // This task has a reminder but no hosting project, so the range query must leave it out.
        ExtendedTaskData reminded = new ExtendedTaskData();
        reminded.setReminder(new Reminder());
        long remindedId = dm.getTaskRepository().addTask(reminded);

        // ACTIVE ^ 0x3 flips the two lowest bits, turning 0x3F2 into 0x3F1, for the last two
        // specs.
        assertEquals(Collections.singletonList(insideId), dm.getItemOperations()
                .selectIdsInRange(projectId, spec(ACTIVE), spec(ACTIVE ^ 0x3), spec(ACTIVE ^ 0x3)));

        // The reminded task is not listed yet, and the project task, which has no reminder, is not
        // listed either.
        assertEquals(0, dm.getItemOperations().selectIds(spec(ACTIVE)).size());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("planit.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // This sets the column on every events row. After it, the reminded task's notification
        // counts as shown.
        db.execSQL("UPDATE events SET notification_gone_reason = ?",
                new Object[] {Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE.ordinal()});
        db.close();
        // Only the column changed since the empty result above, so that column alone decides
        // whether the reminded task is listed.
        assertEquals(Collections.singletonList(remindedId), dm.getItemOperations().selectIds(spec(ACTIVE)));
    }
}
