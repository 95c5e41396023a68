/*
 * Opens a project's items list in MainActivity and checks that it follows changes made while it is
 * shown. The first test stops and restarts the activity through its controller, adds a task to the
 * project from a new details page, and expects the list to show it. The second sorts project items
 * reminders first, opens one task's details pager and fires the other task's reminder alarm
 * directly through RemindersManager, and the pager must reorder to match. Both tests run
 * AsyncTasks on the calling thread, and tearDown undoes that.
 */
package co.selrinex.android.ui.selection2;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.Priority;
import co.selrinex.android.engine.reminders.RemindersManager;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.adapter.EntityDetailsPagerAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A project's items list, opened as its items card does, after the app is stopped and started.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectItemsListTest {

    @After
    public void tearDown() {
        // Undoes the inline AsyncTask executor that each test sets, so it does not reach other
        // tests.
        ShadowPausedAsyncTask.reset();
    }

    /** Half a second of the main looper, with real time for the loaders' threads between steps. */
    private static void idle() throws InterruptedException {
        StartApp.settle(10, 50, 20);
    }

    /** Home and back while the list is shown: a task then added in the project shows in it. */
    @Test
    public void listStoppedAndStartedShowsATaskAddedThere() throws Exception {
        StartApp.freshData();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ExtendedProjectData stored = new ExtendedProjectData();
        stored.setTitle("house");
        long projectId = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getProjectRepository().addProject(stored);
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = run.get();
        ItemState project = new ItemState(projectId, "house", Priority.NORMAL, false, -1, "", Priority.INVALID, false);
        // Opens the project's items list as its card does, with a 10 by 10 rect passed as the
        // bounds.
        activity.onPageLayoutChanged(ListType.PROJECT_ITEMS, project, new Rect(0, 0, 10, 10));
        idle();
        // Pause and stop, then restart, start and resume: the lifecycle of going to the home
        // screen and coming back.
        run.pause().stop();
        run.restart().start().resume();
        idle();

        // Starts a new task in the project; its details page is found under the tag built from -1
        // in hex, ffffffffffffffff.
        activity.onEntityTypeSelected(ListType.PROJECT_ITEMS, ItemType.TASK, project);
        idle();
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
        View page = pager.getChildFragmentManager().findFragmentByTag("detailsFragment:" + Long.toHexString(-1)).getView();
        ((EditText) page.findViewById(R.id.title_edit_text)).setText("paint");
        page.findViewById(R.id.button_done_editing).performClick();
        idle();

        ProjectItemsSelectionFragment list = (ProjectItemsSelectionFragment)
                activity.getSupportFragmentManager().findFragmentByTag("projectItemsFragmentTag");
        // After the restart the list must pick up the save: exactly one item, titled paint.
        assertEquals(1, list.adapter.getItems().size());
        assertEquals("paint", list.adapter.getItems().get(0).getTitle());
    }

    /** Stores a task of the project with a one-time reminder at the given time. */
    private static long addTask(DatabaseManager db, long projectId, String title, long remindAt) throws Exception {
        // Only the id is set on the host project, and it is used to link the task to the project.
        BasicProjectData host = new BasicProjectData();
        host.setEntryId(projectId);
        ExtendedTaskData task = new ExtendedTaskData();
        task.setTitle(title);
        task.setHostingProject(host);
        task.setSecondaryPriority(Priority.NORMAL);
        Reminder reminder = new Reminder();
        reminder.setStartDate(remindAt);
        task.setReminder(reminder);
        return db.getTaskRepository().addTask(task);
    }

    /**
     * Project items sorted reminders first: the reminder of one task pops while another task of
     * the project is open, and the details pager pages through the items in the new order.
     */
    @Test
    public void reminderShownWhileATaskOfTheProjectIsOpenReordersThePager() throws Exception {
        StartApp.freshData();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("other_items_active_sort", "9").commit(); // "Reminders first"
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        ExtendedProjectData stored = new ExtendedProjectData();
        stored.setTitle("house");
        long projectId = db.getProjectRepository().addProject(stored);
        // paint's reminder is a day ahead (86,400,000 ms) and wash's was a minute ago (60,000 ms).
        long paintId = addTask(db, projectId, "paint", System.currentTimeMillis() + 86400000L);
        long washId = addTask(db, projectId, "wash", System.currentTimeMillis() - 60000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ItemState project = new ItemState(projectId, "house", Priority.NORMAL, false, -1, "", Priority.INVALID, false);
        activity.onPageLayoutChanged(ListType.PROJECT_ITEMS, project, new Rect(0, 0, 10, 10));
        idle();
        // Opening paint's details builds a pager over the project's items, and before the alarm
        // wash sits at position 1.
        activity.onItemSelectedWithBounds(ListType.PROJECT_ITEMS, project, 0, paintId, true, new Rect());
        idle();
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
        ViewPager pages = pager.getView().findViewById(R.id.details_view_pager);
        EntityDetailsPagerAdapter shown = (EntityDetailsPagerAdapter) pages.getAdapter();
        assertEquals(1, shown.getPositionForId(washId));

        // the alarm of wash's reminder pops, as its receiver hands it on
        long reminderId = db.getTaskRepository().getTaskDataExtended(washId).getReminder().getEntryId();
        RemindersManager.INSTANCE.onAlarmPoppedUp(activity, reminderId);
        idle();

        // After the pop, the same adapter puts wash first and paint at position 1 without the
        // pager being reopened.
        assertEquals(0, shown.getPositionForId(washId));
        assertEquals(1, shown.getPositionForId(paintId));
    }
}
