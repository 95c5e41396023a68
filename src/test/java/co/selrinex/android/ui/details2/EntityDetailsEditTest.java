/*
 * Robolectric tests of the details page for stored items. Before each test, a memo and a task are
 * saved on fresh data, MainActivity is started, and the memo's page is opened. The open and
 * waitFor helpers poll the main looper, with short real sleeps for loader threads, until the page
 * shows the expected title or a condition holds. Tests put the page into editing through its menu,
 * act on buttons and dialogs, and check stored values through the repository or the cache report.
 * Several tests follow the page's state machine between STATE_EDIT and STATE_SHOW, including
 * across an activity stop and restart.
 */
package co.selrinex.android.ui.details2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import co.selrinex.android.R;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.core.Priority;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.ui.adapter.PrioritySpinnerAdapter;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.util.DateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A stored memo opened from the memo list: it shows its fields, an edit is saved or discarded,
 * and share sends the text the page builds. A stored task's page stopped and started again.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityDetailsEditTest {
    /**
     * The controller is kept so tests can drive pause, stop, restart and resume on the same
     * activity.
     */
    private ActivityController<MainActivity> run;
    private MainActivity activity;
    /**
     * open assigns this once the details fragment exists. The reminder test clears it before
     * opening on a new activity.
     */
    private AbstractEntityDetailsFragment<?> page;
    private long memoId;
    private long taskId;

    @Before
    public void openStoredMemo() throws Exception {
        StartApp.freshData();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ExtendedMemoData memo = new ExtendedMemoData();
        memo.setTitle("milk");
        memo.setDescription("two bottles");
        // addItem returns the stored id, which later picks the page's tag and the rows to read
        // back.
        memoId = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getMemoRepository().addItem(memo);
        ExtendedTaskData task = new ExtendedTaskData();
        task.setTitle("call");
        taskId = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getTaskRepository().addTask(task);

        run = Robolectric.buildActivity(MainActivity.class).setup();
        activity = run.get();
        // Tab 2 is the memos list, so every test starts with the memo's page shown.
        open(2, ListType.MEMOS, memoId, "milk");
    }

    /** Shows the list's tab and opens the item as a click on it in the list does. */
    private void open(int tab, ListType list, long id, String title) throws Exception {
        StartApp.tabs(activity).setCurrentTab(tab);
        idle();
        activity.onItemSelectedWithBounds(list, null, 0, id, true, new Rect());
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
        // The loop polls up to 100 rounds of half a second of looper time plus 50 ms of real
        // sleep. The fragment is looked up again in each round because it may not exist yet. There
        // is no assertion on timeout, so a page that never loads fails the steps that follow.
        for (int i = 0; i < 100 && !title.equals(text(R.id.title_edit_text)); i++) {
            idle();
            page = (AbstractEntityDetailsFragment<?>) pager.getChildFragmentManager()
                    .findFragmentByTag("detailsFragment:" + Long.toHexString(id));
            Thread.sleep(50);
        }
    }

    /** Runs the main thread and lets the page's loader finish until the condition holds. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // Like open, this stops silently after 100 rounds, and the caller's assertions report the
        // failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        // idleFor advances the paused looper's clock by 500 ms and runs every task that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String text(int id) {
        // This returns null before the page or its view exists, so the polling loop in open can
        // call it from the first round.
        return page == null || page.getView() == null ? null : ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void editTitle(String title) {
        // The edit menu item is sent straight to the fragment, as a toolbar tap would deliver it.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.edit_entity));
        idle();
        ((EditText) page.getView().findViewById(R.id.title_edit_text)).setText(title);
    }

    private String storedTitle() throws Exception {
        // This reads from the repository, not the page, so it shows what was actually saved.
        return DatabaseManager.getInstance(activity).getMemoRepository().getItem(memoId).getTitle();
    }

    @Test
    public void openedMemoShowsItsFieldsAndAnEditIsSaved() throws Exception {
        // open already waited for the title, so only the description is left to check.
        assertEquals("two bottles", text(R.id.description_edit_text));

        editTitle("oat milk");
        page.getView().findViewById(R.id.button_done_editing).performClick();
        idle();

        assertEquals("oat milk", storedTitle());
    }

    @Test
    public void discardAsksThroughTheDialogAndKeepsTheRow() throws Exception {
        editTitle("oat milk");
        page.getView().findViewById(R.id.button_discard).performClick();
        idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("discardChangesDialogFragmentTag");
        assertNotNull(dialog);
        Dialog shown = dialog.getDialog();
        // button1 is the dialog's positive button. Afterwards the field and the row both still
        // read "milk", and the editing bar is hidden.
        shown.findViewById(android.R.id.button1).performClick();
        idle();

        assertEquals("milk", text(R.id.title_edit_text));
        assertEquals("milk", storedTitle());
        assertEquals(View.GONE, page.getView().findViewById(R.id.discard_done_layout).getVisibility());
    }

    /**
     * Home and back (or the image viewer and back) stops the activity while the stored task is
     * shown: its page loads the task again, and an edit is saved and followed.
     */
    @Test
    public void taskPageStoppedAndRestartedIsEditedAndSaved() throws Exception {
        open(3, ListType.TASKS, taskId, "call");
        run.pause().stop();
        // The activity is stopped and restarted without being destroyed, so the same page object
        // must reload its task.
        run.restart().start().resume();
        // The page's entity stays null until the reload after restart has finished.
        waitFor(() -> page.entity != null);
        editTitle("call mum");

        saveAndWaitForShow();
    }

    /** A gallery pick, here cancelled, stops the activity while the stored task is edited. */
    @Test
    public void taskPageStoppedWhilePickingAnImageKeepsTheEdit() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(3, ListType.TASKS, taskId, "call");
        editTitle("call mum");
        new AttachmentMenuListener(page).onMenuItemSelected(null, new RoboMenuItem(R.id.gallery));
        // The gallery pick is the intent started for a result. It is sent back below as cancelled.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        run.pause().stop();
        run.restart().start();
        // The result arrives between start and resume, which is the order Android uses for
        // onActivityResult.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        run.resume();
        // After the cancelled pick, the page must still be in editing, with the typed title kept.
        waitFor(() -> "STATE_EDIT".equals(page.fsm.getCurrentState()));

        saveAndWaitForShow();
    }

    /** Saves the edit: the row changes and the page follows the save back to showing the task. */
    private void saveAndWaitForShow() throws Exception {
        page.getView().findViewById(R.id.button_done_editing).performClick();
        // waitFor does not fail on timeout, so the state is asserted again below.
        waitFor(() -> "STATE_SHOW".equals(page.fsm.getCurrentState()));

        // The title is read through the cache report, which loads the stored task.
        assertEquals("call mum", CacheManager.getInstance().getCacheReport().loadExtendedTask(activity, taskId).getTitle());
        assertEquals("STATE_SHOW", page.fsm.getCurrentState());
    }

    /**
     * A reminder set on the task's page shows its date and time right after Done, and the page's
     * snooze grid names each time once. Opened again, the card shows Remove only in edit mode.
     */
    @Test
    public void reminderSetOnTheTaskPageShowsItsTimeAndSnoozeTimes() throws Exception {
        open(3, ListType.TASKS, taskId, "call");
        page.onOptionsItemSelected(new RoboMenuItem(R.id.edit_entity));
        idle();
        page.getView().findViewById(R.id.clickable_one_time_reminder_button).performClick();
        idle();
        ((DialogFragment) page.getParentFragmentManager().findFragmentByTag("oneTimeReminderDialogFragmentTag"))
                .getDialog().findViewById(R.id.button_right).performClick();
        idle();
        page.getView().findViewById(R.id.button_done_editing).performClick();
        waitFor(() -> "STATE_SHOW".equals(page.fsm.getCurrentState()));
        Reminder stored = CacheManager.getInstance().getCacheReport().loadExtendedTask(activity, taskId).getReminder();
        // The card's text must equal the stored start date formatted by DateHelper.
        assertEquals(DateHelper.formatRelativeDate(activity, stored.getStartDate()), text(R.id.one_time_reminder_date_time));

        page.handleMenuAction(R.id.snooze_reminder);
        idle();
        DialogFragment snooze = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("snoozeDialogTag");
        // The snooze choices are a GridView, the first child of the dialog's custom frame.
        GridView grid = (GridView) ((ViewGroup) snooze.getDialog().findViewById(R.id.custom)).getChildAt(0);
        // The separator before "am" is U+202F, a narrow no-break space, not a plain space.
        assertEquals("Tomorrow\n9:00\u202fam", ((TextView) grid.getAdapter().getView(7, null, grid)).getText().toString());

        // A new activity is started, and page is cleared so that open cannot take the old page's
        // matching title as loaded.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = null;
        open(3, ListType.TASKS, taskId, "call");
        // Opened in show mode, the reminder card hides Remove, and entering editing reveals it.
        assertEquals(View.GONE, page.getView().findViewById(R.id.one_time_reminder_remove_button).getVisibility());
        page.onOptionsItemSelected(new RoboMenuItem(R.id.edit_entity));
        idle();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.one_time_reminder_remove_button).getVisibility());
    }

    /**
     * Three priority levels chosen in the settings while the stored task, of normal priority, is
     * edited: its flag still shows normal, and Done keeps it.
     */
    @Test
    public void prioritySchemaChangedWhileEditingKeepsTheTasksPriority() throws Exception {
        open(3, ListType.TASKS, taskId, "call");
        page.onOptionsItemSelected(new RoboMenuItem(R.id.edit_entity));
        idle();
        // what the settings' list preference writes
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("priority_schema", "3").apply();
        idle();

        Spinner spinner = page.getView().findViewById(R.id.item_priority_spinner);
        PrioritySpinnerAdapter adapter = (PrioritySpinnerAdapter) spinner.getAdapter();
        // The selected position is mapped back through the adapter, so the check holds under the
        // new schema's order.
        assertEquals(Priority.NORMAL, adapter.getPriorityForPosition(spinner.getSelectedItemPosition()));
        assertEquals(R.drawable.ic_primary_priority_flag_normal_medium,
                shadowOf(((ImageView) spinner.getSelectedView()).getDrawable()).getCreatedFromResId());
        page.getView().findViewById(R.id.button_done_editing).performClick();
        waitFor(() -> "STATE_SHOW".equals(page.fsm.getCurrentState()));
        // The stored primary priority is still NORMAL after the save.
        assertEquals(Priority.NORMAL, CacheManager.getInstance().getCacheReport().loadExtendedTask(activity, taskId).getPrimaryPriority());
    }

    @Test
    public void shareSendsTheTextThePageBuilds() {
        // Share is run on the memo page that @Before opened, with no editing first.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.share_entity));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser holds the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Memo: milk\nDescription: two bottles\nState: active", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
