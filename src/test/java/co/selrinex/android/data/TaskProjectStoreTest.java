/*
 * Covers the task and project repositories over a fresh database. A task with a reminder is added,
 * read back, matched or excluded by TaskItem filter flags, and updated; a task that names a
 * project that does not exist must fail without leaving rows behind. A project is then shown to
 * list only its own tasks and to pass its primary priority on to them. Row-level checks read the
 * database directly with MemoStoreTest.queryLong, often joined through TASK_ROW.
 */
package co.selrinex.android.data;

import static co.selrinex.android.data.MemoStoreTest.queryLong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.core.Priority;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.core.filter.TaskItem;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Reminder;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskProjectStoreTest {
    // not archived (0x2), every priority (0x1F0), reminder-hidden items too (0x200)
    private static final int ACTIVE = 0x3F2;
    /**
     * Joins a task to its extended and basic rows so that a basic_items column, such as
     * primary_priority_5, can be read by task id; callers prepend a SELECT of that column.
     */
    private static final String TASK_ROW = " FROM tasks INNER JOIN extended_items ON extended_items._id=tasks.extended_item_id"
            + " INNER JOIN basic_items ON basic_items._id=extended_items.basic_item_id WHERE tasks._id=?";
    private Context context;
    private DatabaseManager dm;

    @Before
    public void openFreshDatabase() throws Exception {
        context = StartApp.freshData();
        dm = DatabaseManager.getInstance(context);
    }

    /**
     * A projectId of -1 means no project. Otherwise only the id is set on a bare BasicProjectData,
     * and the task gets a secondary priority of NORMAL.
     */
    private long addTask(String title, long projectId) throws AttachmentDaoException {
        ExtendedTaskData task = new ExtendedTaskData();
        task.setTitle(title);
        task.setPrimaryPriority(Priority.HIGH);
        if (projectId != -1) {
            task.setSecondaryPriority(Priority.NORMAL);
            BasicProjectData project = new BasicProjectData();
            project.setEntryId(projectId);
            task.setHostingProject(project);
        }
        return dm.getTaskRepository().addTask(task);
    }

    @Test
    public void taskIsInsertedReadBackFilteredAndUpdated() throws Exception {
        ExtendedTaskData task = new ExtendedTaskData();
        task.setTitle("call");
        task.setPrimaryPriority(Priority.HIGH);
        Reminder reminder = new Reminder();
        reminder.setStartDate(5000L);
        task.setReminder(reminder);
        TaskDataSource tasks = dm.getTaskRepository();
        long id = tasks.addTask(task);

        ExtendedTaskData read = tasks.getTaskDataExtended(id);
        assertEquals("call", read.getTitle());
        assertEquals(Priority.HIGH, read.getPrimaryPriority());
        assertEquals(5000L, read.getReminder().getStartDate());
        // addTask writes the new reminder id back into the passed Reminder, which is why both ids
        // are equal.
        assertEquals(reminder.getEntryId(), read.getReminder().getEntryId());
        // ACTIVE includes every priority bit, so the HIGH task is the only match; the list and the
        // basic-data query agree on one item.
        assertEquals(Collections.singletonList(id), tasks.getTaskIdList(new TaskItem(ACTIVE, 3, PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES)));
        assertEquals(1, tasks.getTaskDataBasicList(new TaskItem(ACTIVE, 3, PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES)).size());
        // a filter without the HIGH bit (0x80) leaves the task out
        assertEquals(0, tasks.getTaskIdList(new TaskItem(ACTIVE & ~0x80, 3, PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES)).size());

        read.setTitle("call back");
        read.setPrimaryPriority(Priority.LOW);
        tasks.updateTask(read, null, null, -1);
        // The priority is stored as its enum ordinal.
        assertEquals(Priority.LOW.ordinal(), queryLong(context, "SELECT primary_priority_5" + TASK_ROW, id));
        assertEquals("call back", tasks.getTaskDataExtended(id).getTitle());
    }

    @Test
    public void taskOfAMissingProjectIsRolledBack() throws Exception {
        try {
            // No project has id 12345, so addTask throws.
            addTask("orphan", 12345L);
            fail();
        } catch (AttachmentDaoException expected) {
        }
        // Neither basic_items nor extended_items keeps a row, so the rows written before the
        // failure are rolled back together.
        assertEquals(0, queryLong(context, "SELECT COUNT(*) FROM basic_items"));
        assertEquals(0, queryLong(context, "SELECT COUNT(*) FROM extended_items"));
    }

    @Test
    public void projectListsItsTasksAndPassesItsPriorityOn() throws Exception {
        ExtendedProjectData project = new ExtendedProjectData();
        project.setTitle("house");
        ProjectDataSource projects = dm.getProjectRepository();
        long projectId = projects.addProject(project);
        long inside = addTask("paint", projectId);
        // This task has no project, so the project's item list must not include it.
        addTask("elsewhere", -1);

        // one query per criterion: active items, then archived ones (0x1)
        ReminderItem active = new ReminderItem(ACTIVE, 3, PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES);
        // 0x3F2 ^ 0x3 = 0x3F1: clearing 0x2 and setting 0x1 turns the not-archived filter into an
        // archived-only filter with the same priority bits.
        ReminderItem archived = new ReminderItem(ACTIVE ^ 0x3, 3, PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES);
        ExtendedProjectData read = projects.getProjectDataExtended(projectId, active, archived, archived);
        assertEquals("house", read.getTitle());
        assertEquals(1, read.getItems().size());
        assertEquals(inside, read.getItems().get(0).getEntryId());
        // The task read back on its own still points to its hosting project.
        assertNotNull(dm.getTaskRepository().getTaskDataExtended(inside).getHostingProject());
        assertEquals(1, projects.getProjectDataBasicList(new ReminderItem(ACTIVE, 3, PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES)).size());

        read.setPrimaryPriority(Priority.HIGHEST);
        // Updating only the project's priority changes the stored primary priority of the task
        // inside it to HIGHEST, as the TASK_ROW query for that task shows.
        projects.updateProject(read, null, null, -1);
        assertEquals(Priority.HIGHEST.ordinal(), queryLong(context, "SELECT primary_priority_5" + TASK_ROW, inside));
    }
}
