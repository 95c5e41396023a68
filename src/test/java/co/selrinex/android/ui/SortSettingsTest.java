package co.selrinex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.core.Priority;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.ui.adapters.SelectionAdapter;
import co.selrinex.android.ui.activities.MainSettingsActivity;
import co.selrinex.android.ui.details.TabsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SortSettingsTest {

    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.item_title_text_view)).getText().toString();
    }

    /** A fresh database and spec manager: the spec manager of an earlier test listens to that test's preferences. */
    private static Context fresh() throws Exception {
        return StartApp.freshData();
    }

    private static void addTask(Context context, String title, Priority priority) throws Exception {
        ExtendedTaskData task = new ExtendedTaskData();
        task.setTitle(title);
        task.setPrimaryPriority(priority);
        DatabaseManager.getInstance(context).getTaskRepository().addTask(task);
    }

    /** Runs the item of the settings list that shows the preference of this key, as a tap on it does. */
    private static void tap(MainSettingsActivity settings, String key) {
        ListView rows = settings.getListView();
        Preference preference = settings.findPreference(key);
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItemAtPosition(i) == preference)
                rows.performItemClick(null, i, i);
    }

    /** Opens SETTINGS from the drawer, picks the choice of the given list setting and comes back. */
    private static void choose(ActivityController<MainActivity> mainRun, String key, String choice) {
        MainActivity main = mainRun.get();
        RecyclerView drawer = main.findViewById(R.id.recycler_view);
        drawer.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.drawer_recycler_row).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        mainRun.pause().stop();
        ActivityController<MainSettingsActivity> settingsRun = Robolectric.buildActivity(MainSettingsActivity.class, open).setup();
        tap(settingsRun.get(), key);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++)
            if (choice.equals(choices.getItemAtPosition(i).toString()))
                choices.performItemClick(null, i, i);
        settingsRun.pause().stop().destroy();
        mainRun.restart().start().resume();
    }

    @Test
    public void titleChosenForActiveTasksInSettingsReordersTheTasksList() throws Exception {
        Context context = fresh();
        Priority[] priorities = {Priority.HIGH, Priority.LOW, Priority.NORMAL};
        String[] names = {"banana", "cherry", "apple"};
        for (int i = 0; i < names.length; i++) {
            addTask(context, names[i], priorities[i]);
            Thread.sleep(5);
        }
        AppPreferences.getInstance().setEulaAcceptedVersion();

        ActivityController<MainActivity> mainRun = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainRun.get();
        TabsFragment tabs = StartApp.tabs(main);
        tabs.setCurrentTab(3);
        settle();
        RecyclerView tasks = tabs.getCurrentFragment().getRecycler();
        // default sort 10: the priority the user sets, highest first
        assertEquals(Arrays.asList("banana", "apple", "cherry"), Arrays.asList(title(tasks, 0), title(tasks, 1), title(tasks, 2)));

        // drawer SETTINGS, active tasks, "Title"
        choose(mainRun, "tasks_active_sort", "Title");
        for (int i = 0; i < 50 && !"apple".equals(title(tasks, 0)); i++)
            StartApp.settle(1, 100, 50); // the list reloads on a loader thread, then lays out
        assertEquals("apple", title(tasks, 0));
        assertEquals("banana", title(tasks, 1));
    }

    private static void settle() throws InterruptedException {
        StartApp.settle(10, 0, 50); // loaders run on background threads
    }

    @Test
    public void filterResetConfirmationTurnedOffInSettingsLetsCreatingResetSilently() throws Exception {
        Context context = fresh();
        for (Priority priority : new Priority[] {Priority.HIGH, Priority.LOW})
            addTask(context, priority.name(), priority);
        AppPreferences.getInstance().setEulaAcceptedVersion();

        ActivityController<MainActivity> mainRun = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainRun.get();
        TabsFragment tabs = StartApp.tabs(main);
        tabs.setCurrentTab(3);
        settle();
        RecyclerView list = tabs.getCurrentFragment().getRecycler();
        assertEquals(3, list.getAdapter().getItemCount()); // two tasks and the footer
        // the filter leaves out high priority
        ScheduledItem noHigh = ViewSpecManager.getInstance().cloneSpec(ViewSpecManager.FLAG_SPEC_TASKS);
        noHigh.setFilterFlags(noHigh.getFilterFlags() & ~0x80);
        ViewSpecManager.getInstance().setSpecs(noHigh);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());

        // creating asks first whether to reset the filter
        tabs.getCurrentFragment().getView().findViewById(R.id.fab).performClick();
        settle();
        DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("resetFilterDialogFragmentTag");
        ask.dismiss();

        ((SelectionAdapter<?>) list.getAdapter()).setOpenedPosition(0); // as opening the first task does
        // drawer SETTINGS, untick the confirmation and the highlight, back to the lists
        RecyclerView drawer = main.findViewById(R.id.recycler_view);
        drawer.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.drawer_recycler_row).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        mainRun.pause().stop();
        ActivityController<MainSettingsActivity> settingsRun = Robolectric.buildActivity(MainSettingsActivity.class, open).setup();
        settle();
        for (String key : new String[] {"confirm_resetting_filter", "highlight_current_item"})
            tap(settingsRun.get(), key);
        assertFalse(AppPreferences.getInstance().isConfirmResettingFilter());
        settingsRun.pause().stop().destroy();
        mainRun.restart().start().resume();
        settle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.isSelected());

        // now the filter is reset without asking, and the list shows all again
        tabs.getCurrentFragment().getView().findViewById(R.id.fab).performClick();
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("resetFilterDialogFragmentTag"));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /**
     * Three priority levels chosen in settings while only the tasks list leaves out high
     * priority: the projects list keeps its own filter and still shows a high project.
     */
    @Test
    public void threePriorityLevelsChosenInSettingsLeaveTheProjectsFilterAlone() throws Exception {
        Context context = fresh();
        ExtendedProjectData project = new ExtendedProjectData();
        project.setTitle("house");
        project.setPrimaryPriority(Priority.HIGH);
        DatabaseManager.getInstance(context).getProjectRepository().addProject(project);
        AppPreferences.getInstance().setEulaAcceptedVersion();

        ActivityController<MainActivity> mainRun = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainRun.get();
        // the tasks list leaves out high and highest priority
        ScheduledItem noHigh = ViewSpecManager.getInstance().cloneSpec(ViewSpecManager.FLAG_SPEC_TASKS);
        noHigh.setFilterFlags(noHigh.getFilterFlags() & ~0x180);
        ViewSpecManager.getInstance().setSpecs(noHigh);
        TabsFragment tabs = StartApp.tabs(main);
        tabs.setCurrentTab(4);
        settle();
        RecyclerView projects = tabs.getCurrentFragment().getRecycler();
        assertEquals(Arrays.asList("house"), StartApp.titles(projects));

        // drawer SETTINGS, "Priority levels", "Three levels"
        choose(mainRun, "priority_schema", "Three levels");
        settle();

        assertEquals(Arrays.asList("house"), StartApp.titles(projects));
    }
}
