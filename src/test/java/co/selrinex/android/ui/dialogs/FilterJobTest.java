/*
 * Runs MainActivity on a fresh database and checks that choices in the filter dialog change which
 * task titles the tasks list on tab 3 shows. Each test stores tasks, marks the EULA as accepted,
 * builds the activity, then opens the filter through the menu with openFilter and reads the titles
 * after every click. titles waits for the loaders before reading, because the list is filled on
 * background threads. The first test covers priority, the completed and archived views, and both
 * ways of resetting; the second covers label matching in all or any mode and tasks hidden until
 * their reminder.
 */
package co.selrinex.android.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.core.Priority;
import co.selrinex.android.data.LabelStore;
import co.selrinex.android.data.TaskDataSource;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Label;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.details.TabsFragment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a label that wraps has more lines
public class FilterJobTest {

    /**
     * Settling first matters, because reading straight after a click would return the list as it
     * stood before the filter change.
     */
    private static List<String> titles(RecyclerView list) throws InterruptedException {
        StartApp.settle(10, 0, 50); // loaders run on background threads
        return StartApp.titles(list);
    }

    /**
     * A measure spec of 0 asks for an unspecified size, and laying out at 1000 by 5000 pixels
     * gives the list room to bind its rows, so findViewHolderForAdapterPosition finds holders for
     * the first positions.
     */
    private static void layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
    }

    /**
     * Stores a task with the given title and primary priority and returns the id that addTask
     * assigns, which the completion and archive calls take.
     */
    private static long task(TaskDataSource tasks, String title, Priority priority) throws Exception {
        ExtendedTaskData task = new ExtendedTaskData();
        task.setTitle(title);
        task.setPrimaryPriority(priority);
        return tasks.addTask(task);
    }

    /** A fresh database and spec manager: the spec manager of an earlier test listens to that test's preferences. */
    private static TaskDataSource freshTasks() throws Exception {
        return DatabaseManager.getInstance(StartApp.freshData()).getTaskRepository();
    }

    private static FilterDialogFragment openFilter(MainActivity main) {
        // dialogs open at most once a second after the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The menu item shows the filter as a fragment under a fixed tag, and it is looked up by
        // that tag after the looper has run the transaction.
        shadowOf(main).clickMenuItem(R.id.filter_default);
        shadowOf(Looper.getMainLooper()).idle();
        return (FilterDialogFragment) main.getSupportFragmentManager().findFragmentByTag("filterDialogFragmentTag");
    }

    @Test
    public void filterChoicesChangeTheTasksListAndResetRestoresIt() throws Exception {
        TaskDataSource tasks = freshTasks();
        task(tasks, "high", Priority.HIGH);
        task(tasks, "low", Priority.LOW);
        // Of the four tasks, 'done' is completed and 'old' is archived, so the default view lists
        // only 'high' and 'low'.
        tasks.completeTasks(Collections.singletonList(task(tasks, "done", Priority.NORMAL)));
        tasks.archiveTasks(Collections.singletonList(task(tasks, "old", Priority.NORMAL)));
        AppPreferences.getInstance().setEulaAcceptedVersion();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabsFragment tabs = StartApp.tabs(main);
        tabs.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tabs.getCurrentFragment().getRecycler();
        assertEquals(List.of("high", "low"), titles(list));

        FilterDialogFragment filter = openFilter(main);
        // The highest-priority label must fit on one line under native text measuring.
        assertEquals(1, ((TextView) filter.getView().findViewById(R.id.highest_priority_checkbox)).getLineCount());
        // Unticking high drops 'high' and leaves 'low'; the radio buttons then switch to the
        // completed and archived views, and each shows only its own task.
        filter.getView().findViewById(R.id.high_priority_checkbox).performClick();
        assertEquals(List.of("low"), titles(list));
        filter.getView().findViewById(R.id.radio_completed).performClick();
        assertEquals(List.of("done"), titles(list));
        filter.getView().findViewById(R.id.radio_archived_tasks_and_projects).performClick();
        assertEquals(List.of("old"), titles(list));

        // Reset restores the unfiltered default of 'high' and 'low'.
        filter.getView().findViewById(R.id.reset_filter_button).performClick();
        assertEquals(List.of("high", "low"), titles(list));

        // the reset dialog, confirmed with "do not ask again", resets the lists and the setting
        filter = openFilter(main);
        filter.getView().findViewById(R.id.high_priority_checkbox).performClick();
        assertEquals(List.of("low"), titles(list));
        // The request code 7 comes back through the listener only on confirmation; a negative
        // answer would store -1 instead.
        ResetFilterDialog reset = ResetFilterDialog.newInstance(7, R.string.reset_filter_dialog_message_item_creation);
        int[] token = {0};
        ResetFilterDialog.ResetFilterListener listener = (ok, t, data) -> token[0] = ok ? t : -1;
        reset.setListener(listener);
        reset.show(main.getSupportFragmentManager(), "reset");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) reset.getDialog();
        ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0).performClick();
        // Confirming resets the list, hands back 7 and turns off the confirm-before-reset setting.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("high", "low"), titles(list));
        assertEquals(7, token[0]);
        assertFalse(AppPreferences.getInstance().isConfirmResettingFilter());
        assertNotNull(listener);
    }

    @Test
    public void labelsAnyOrAllAndHiddenFutureRemindersChangeTheTasksList() throws Exception {
        TaskDataSource tasks = freshTasks();
        LabelStore labels = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getLabelRepository();
        // Home and work are stored, and the loop gives task n the first n of them: 'none' has no
        // label, 'one' has home and 'both' has both.
        List<Label> two = labels.getLabelsByIds(List.of(labels.addLabel(new Label("home", 1)), labels.addLabel(new Label("work", 2))));
        String[] titles = {"none", "one", "both"};
        for (int n = 0; n < 3; n++) {
            ExtendedTaskData task = new ExtendedTaskData();
            task.setTitle(titles[n]);
            task.getLabels().addAll(two.subList(0, n));
            tasks.addTask(task);
        }
        // hidden until its reminder, which has not shown yet
        ExtendedTaskData later = new ExtendedTaskData();
        later.setTitle("later");
        later.setHideUntilRemindTime(true);
        later.setReminder(new Reminder());
        tasks.addTask(later);
        AppPreferences.getInstance().setEulaAcceptedVersion();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabsFragment tabs = StartApp.tabs(main);
        tabs.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tabs.getCurrentFragment().getRecycler();
        // 'later' is absent until the hidden-future checkbox is ticked.
        assertEquals(List.of("both", "none", "one"), titles(list));

        FilterDialogFragment filter = openFilter(main);
        filter.getView().findViewById(R.id.show_hidden_future_remind_checkbox).performClick();
        assertEquals(List.of("both", "later", "none", "one"), titles(list));

        // both labels ticked in the labels panel; "all" is the first mode
        filter.getView().findViewById(R.id.clickable_add_or_select_labels_button).performClick();
        // The result is discarded; the call only settles so the labels panel, a child fragment of
        // the filter, has loaded before it is looked up.
        titles(list);
        LabelsDialogFragment panel = (LabelsDialogFragment) filter.getChildFragmentManager().findFragmentByTag("labels_dialog_for_filtering");
        layOut(panel.recyclerView);
        // Ticks the first two rows of the panel, which are the two stored labels.
        for (int i = 0; i < 2; i++)
            panel.recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.label_checkbox).performClick();
        panel.getView().findViewById(R.id.label_dialog_okay_button).performClick();
        // In 'all' mode only a task carrying both labels passes; 'any' adds 'one', which has home;
        // switching back to 'all' narrows the list again.
        assertEquals(List.of("both"), titles(list));
        filter.getView().findViewById(R.id.any_radio_button).performClick();
        assertEquals(List.of("both", "one"), titles(list));
        filter.getView().findViewById(R.id.all_radio_button).performClick();
        assertEquals(List.of("both"), titles(list));
    }
}
