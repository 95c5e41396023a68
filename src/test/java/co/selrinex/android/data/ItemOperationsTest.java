package co.selrinex.android.data;

import static co.selrinex.android.data.MemoStoreTest.queryLong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.model.ReminderItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs on memos and tasks together, through DatabaseManager.getAttachmentRepository(). */
@RunWith(RobolectricTestRunner.class)
public class ItemOperationsTest {
    private Context context;
    private DatabaseManager dm;
    private List<Long> memoIds;
    private List<Long> taskIds;
    private long reminderId;

    @Before
    public void addMemoAndTaskWithReminder() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DatabaseManager.reset();
        DatabaseManager.reopen(context, null);
        dm = DatabaseManager.getInstance(context);
        memoIds = Collections.singletonList(dm.getBasicItemRepository().addItem(new ExtendedMemoData()));
        ExtendedTaskData task = new ExtendedTaskData();
        task.setTitle("dentist");
        Reminder reminder = new Reminder();
        task.setReminder(reminder);
        taskIds = Collections.singletonList(dm.getExtendedItemRepository().addTask(task));
        reminderId = reminder.getEntryId();
    }

    private long count(String where) {
        return queryLong(context, "SELECT COUNT(*) FROM basic_items WHERE " + where);
    }

    @Test
    public void memosAndTasksAreArchivedTogetherWithTheirReminders() throws Exception {
        ItemDao dao = dm.getAttachmentRepository();
        ArrayList<ReminderItem> reminders = dao.fetchDeleted(memoIds, taskIds);
        assertEquals(2, count("archived_date != -1"));
        assertEquals(1, reminders.size());
        assertEquals(reminderId, reminders.get(0).getEntryId());
        assertEquals("dentist", reminders.get(0).getSubtitle());
        assertTrue(reminders.get(0).isPinned());
        assertTrue(reminders.get(0).isEnabled());

        reminders = dao.fetchTagged(memoIds, taskIds);
        assertEquals(2, count("archived_date = -1"));
        assertEquals(false, reminders.get(0).isPinned());
    }

    @Test
    public void memosAndTasksAreTrashedRestoredAndPurgedTogether() throws Exception {
        ItemDao dao = dm.getAttachmentRepository();
        assertEquals(1, dao.fetchArchived(memoIds, taskIds).size());
        assertEquals(2, count("marked_for_deletion = 1"));
        dao.fetchOverdue(memoIds, taskIds);
        assertEquals(0, count("marked_for_deletion = 1"));

        dao.fetchArchived(memoIds, taskIds);
        dao.removeLinks(memoIds, taskIds, null);
        assertEquals(0, count("1"));
        assertEquals(0, queryLong(context, "SELECT COUNT(*) FROM events"));
    }

    @Test
    public void remindersAreListedSavedAndDoneOnceArchived() throws Exception {
        AttachmentStore events = dm.getEventDao();
        List<ReminderItem> open = events.getAttachments();
        assertEquals(1, open.size());
        assertEquals(taskIds.get(0).longValue(), open.get(0).getSortKey());
        assertEquals(0, events.getPendingAttachments().size());

        ReminderItem shown = open.get(0);
        shown.setGoneReason(Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE);
        shown.setReminderTime(7000L);
        events.saveAttachments(open);
        assertEquals(7000L, queryLong(context, "SELECT alarm_date FROM events WHERE _id=?", reminderId));
        assertEquals(1, events.getPendingAttachments().size());

        dm.getExtendedItemRepository().archiveTasks2(taskIds);
        dm.getCombinedRepository().cleanupEvents();
        assertEquals(1, queryLong(context, "SELECT event_done FROM events WHERE _id=?", reminderId));
        assertEquals(Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_ARCHIVED.ordinal(),
                queryLong(context, "SELECT notification_gone_reason FROM events WHERE _id=?", reminderId));
    }
}
