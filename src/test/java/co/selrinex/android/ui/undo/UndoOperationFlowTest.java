/*
 * Drives the memo, task and project lists of MainActivity under Robolectric through delete,
 * archive, complete and restore from their action mode. It then checks the undo bar's message, the
 * list titles and the planit.db rows both after undo and after the bar times out. Setup seeds two
 * memos with jpeg files, two tasks with reminders and one project, then starts the activity. Every
 * UI step is followed by settle, so the database and the lists are read only after background work
 * has finished.
 */
package co.selrinex.android.ui.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.Attachment;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.details.TabsFragment;

/**
 * The four jobs started from the action mode of the memos, tasks and projects lists: the dialog,
 * the undo bar, undo, and letting the bar go, checked on planit.db and on the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoOperationFlowTest {
    /**
     * Tab indices passed to setCurrentTab. ASK is the fragment tag of the confirmation dialog that
     * memo and task deletion show.
     */
    private static final int MEMOS = 2, TASKS = 3, PROJECTS = 4;
    private static final String ASK = "simpleConfirmDeletionItemDialogTag";
    private Context context;
    private MainActivity main;

    @Before
    public void startWithTwoMemosTwoTasksAndAProject() throws Exception {
        // createNewFile returns false for an existing file, so the asserts below fail if the fresh
        // data still holds a photo from an earlier run.
        context = StartApp.freshData();
        DatabaseManager dm = DatabaseManager.getInstance(context);
        for (String title : new String[] {"milk", "bread"}) {
            ExtendedMemoData memo = new ExtendedMemoData();
            memo.setTitle(title);
            Attachment photo = new Attachment();
            photo.setMimeType("image/jpeg");
            File file = new File(context.getFilesDir(), title + ".jpg");
            assertTrue(file.createNewFile());
            photo.setUriFromPath(file.getPath());
            memo.getAttachments().add(photo);
            dm.getMemoRepository().addItem(memo);
        }
        for (String title : new String[] {"call", "write"}) {
            ExtendedTaskData task = new ExtendedTaskData();
            task.setTitle(title);
            Reminder reminder = new Reminder();
            // 3_600_000 ms puts each reminder one hour in the future.
            reminder.setStartDate(System.currentTimeMillis() + 3_600_000);
            task.setReminder(reminder);
            dm.getTaskRepository().addTask(task);
        }
        ExtendedProjectData project = new ExtendedProjectData();
        project.setTitle("move");
        dm.getProjectRepository().addProject(project);
        AppPreferences.getInstance().setEulaAcceptedVersion();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    private static void settle() throws InterruptedException {
        StartApp.settle(20, 0, 25); // tasks and loaders run on background threads
    }

    /**
     * Each row starts with "|" and its columns are joined by spaces. Two one-column rows "5" and
     * "7" give "|5|7", and no rows give "". The database is opened read-only and closed in finally
     * even if the query throws.
     */
    private String rows(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("planit.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext())
                for (int i = 0; i < c.getColumnCount(); i++)
                    out.append(i == 0 ? "|" : " ").append(c.getString(i));
        } finally {
            db.close();
        }
        return out.toString();
    }

    private String all() {
        // Snapshot of three tables used to compare the state before an operation with the state
        // after its undo, so undo must restore every column, not just the flag it changed.
        return rows("SELECT * FROM basic_items") + rows("SELECT * FROM extended_items") + rows("SELECT * FROM events");
    }

    private int count(String table, String where) {
        // Expects a single one-column row. Dropping the leading "|" turns "|2" into 2.
        return Integer.parseInt(rows("SELECT COUNT(*) FROM " + table + " WHERE " + where).substring(1));
    }

    private RecyclerView list(int tab) throws InterruptedException {
        TabsFragment tabs = StartApp.tabs(main);
        tabs.setCurrentTab(tab);
        settle();
        RecyclerView list = tabs.getCurrentFragment().getRecycler();
        // Measuring and laying out the recycler at 1000x5000 creates the view holders that
        // findViewHolderForAdapterPosition returns; without it they would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private String titles(int tab) throws InterruptedException {
        // Yields "[]" when the current filter shows no rows.
        return StartApp.titles(list(tab)).toString();
    }

    /** Long-clicks the first row, clicks the next ones and picks the shown action of the action mode. */
    private void select(int tab, int rows, int action) throws InterruptedException {
        RecyclerView list = list(tab);
        // The long click starts the action mode with row 0 selected, and each later click adds one
        // more row.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        for (int i = 1; i < rows; i++)
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
        settle();
        ViewGroup bar = main.findViewById(R.id.action_mode_bar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                Menu menu = ((ActionMenuView) bar.getChildAt(i)).getMenu();
                // The action has to be visible and handled; performIdentifierAction returns false
                // otherwise.
                assertTrue(menu.findItem(action).isVisible());
                assertTrue(menu.performIdentifierAction(action, 0));
            }
        settle();
    }

    private AlertDialog dialog(String tag) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag, which lets tests assert that no dialog was
        // shown.
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private void confirm(String tag) throws InterruptedException {
        dialog(tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private String bar() {
        UndoBarCoordinatorView bar = main.findViewById(R.id.undobar_coordinator_view);
        // Returns null while the bar is hidden, so assertNull(bar()) means no undo is pending.
        return bar.isBarShown() ? ((TextView) bar.findViewById(R.id.undo_bar_message)).getText().toString() : null;
    }

    private void undo() throws InterruptedException {
        main.findViewById(R.id.undo_bar_button).performClick();
        settle();
    }

    private void letGo() throws InterruptedException {
        // Six seconds on the main looper let the bar expire, which makes the pending operation
        // final. The assert checks that the bar really went away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
        assertNull(bar());
    }

    private void filter(int radio) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // dialogs open at most once a second
        // Opens the filter dialog from the menu and picks a radio button; the choice applies to
        // the tab that is current.
        shadowOf(main).clickMenuItem(R.id.filter_default);
        settle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("filterDialogFragmentTag"))
                .getView().findViewById(radio).performClick();
        settle();
    }

    // Declining keeps the memos; they are asked for until "don't ask again" is ticked, tasks still ask.
    @Test
    public void deleteAsksUndoBringsTheRowsBackAndLettingGoRemovesThem() throws Exception {
        // Taken before any change, so that each undo is checked against the exact original rows.
        String before = all();
        select(MEMOS, 2, R.id.delete_entities);
        // Declining shows no bar and leaves both memos in the list.
        dialog(ASK).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNull(bar());
        assertEquals("[bread, milk]", titles(MEMOS));
        select(MEMOS, 2, R.id.delete_entities);
        ArrayList<View> dontAsk = new ArrayList<>();
        // The checkbox is found by its label and ticked before confirming, so the third memo
        // deletion further down opens no dialog.
        dialog(ASK).getWindow().getDecorView().findViewsWithText(dontAsk, "Delete memos without asking",
                View.FIND_VIEWS_WITH_TEXT);
        ((CheckBox) dontAsk.get(0)).setChecked(true);
        confirm(ASK);
        assertEquals("2 memos deleted", bar());
        assertEquals("[]", titles(MEMOS));
        // Confirmed deletion only flags both rows with marked_for_deletion=1; undo clears that
        // flag and brings back the original rows.
        assertEquals(2, count("basic_items", "marked_for_deletion=1"));
        undo();
        assertNull(bar());
        assertEquals(before, all());
        assertEquals("[bread, milk]", titles(MEMOS));

        // The memo checkbox does not cover tasks, so their deletion still asks.
        select(TASKS, 2, R.id.delete_entities);
        confirm(ASK);
        assertEquals("2 tasks deleted", bar());
        assertEquals("[]", titles(TASKS));
        undo();
        assertEquals(before, all());
        assertEquals("[call, write]", titles(TASKS));
        select(PROJECTS, 1, R.id.delete_entities);
        // Projects use their own dialog tag, and the message counts them as items in the singular.
        confirm("deleteExpandableDialogTag");
        assertEquals("1 item deleted", bar());
        assertEquals("[]", titles(PROJECTS));
        undo();
        assertEquals(before, all());
        assertEquals("[move]", titles(PROJECTS));

        // Three deletions are confirmed one after another before a single letGo. The final counts
        // show that each of them became permanent, not only the last.
        select(MEMOS, 2, R.id.delete_entities);
        assertNull(dialog(ASK));
        select(TASKS, 2, R.id.delete_entities);
        confirm(ASK);
        select(PROJECTS, 1, R.id.delete_entities);
        confirm("deleteExpandableDialogTag");
        letGo();
        // Three one-row counts joined with UNION ALL read as "|0|0|0" when all three tables are
        // empty.
        assertEquals("|0|0|0", rows("SELECT COUNT(*) FROM basic_items UNION ALL SELECT COUNT(*) FROM attachments"
                + " UNION ALL SELECT COUNT(*) FROM events"));
        // Letting go also deletes the attachment files from the files directory.
        assertTrue(!new File(context.getFilesDir(), "milk.jpg").exists());
    }

    @Test
    public void archiveIsUndoneAndStaysWhenLetGo() throws Exception {
        String before = all();
        select(MEMOS, 2, R.id.archive_entities);
        assertEquals("2 memos archived", bar());
        assertEquals("[]", titles(MEMOS));
        // Archiving writes archived_date at once, before the bar goes away.
        assertEquals(2, count("basic_items", "archived_date>0"));
        undo();
        assertEquals(before, all());
        assertEquals("[bread, milk]", titles(MEMOS));

        select(TASKS, 2, R.id.archive_entities);
        assertEquals("2 tasks archived", bar());
        // The project is archived while the task bar is still shown. Three archived rows after
        // letGo mean both tasks and the project stayed archived; the memos' archive had been
        // undone.
        select(PROJECTS, 1, R.id.archive_entities);
        confirm("archiveExpandableDialogTag");
        assertEquals("1 item archived", bar());
        letGo();
        assertEquals("[][]", titles(TASKS) + titles(PROJECTS));
        assertEquals(3, count("basic_items", "archived_date>0"));
    }

    @Test
    public void completeIsUndoneAndStaysWhenLetGo() throws Exception {
        String before = all();
        select(TASKS, 2, R.id.complete_entities);
        assertEquals("2 tasks completed", bar());
        assertEquals("[]", titles(TASKS));
        // Completion sets completion_date in extended_items at once, and undo brings back the rows
        // as they were in the first snapshot.
        assertEquals(2, count("extended_items", "completion_date>0"));
        undo();
        assertEquals(before, all());
        assertEquals("[call, write]", titles(TASKS));

        select(PROJECTS, 1, R.id.complete_entities);
        confirm("completeExpandableDialogTag");
        assertEquals("1 item completed", bar());
        letGo();
        assertEquals("[]", titles(PROJECTS));
        // Only the project stays completed, because the task completion was undone.
        assertEquals(1, count("extended_items", "completion_date>0"));
    }

    // Restored from the archived lists, and from an archived memo's page, whose undo archives it again.
    @Test
    public void restoreIsUndoneAndStaysWhenLetGo() throws Exception {
        // Both memos and both tasks are archived and made final first, so the snapshot below is
        // the archived state that each undo must return to.
        select(MEMOS, 2, R.id.archive_entities);
        select(TASKS, 2, R.id.archive_entities);
        letGo();
        String archived = all();
        // Without the archived filter the memos tab would show no rows to select.
        filter(R.id.radio_archived_memos);
        select(MEMOS, 2, R.id.restore_entities);
        assertEquals("2 memos restored", bar());
        assertEquals("[]", titles(MEMOS));
        // The two rows still counted are the archived tasks; the restored memos no longer have
        // archived_date>0.
        assertEquals(2, count("basic_items", "archived_date>0"));
        undo();
        assertEquals(archived, all());
        assertEquals("[bread, milk]", titles(MEMOS));

        list(MEMOS).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits up to 20 rounds of 200 ms on the looper for the page's restore button to appear
        // and be shown.
        for (int i = 0; i < 20 && (main.findViewById(R.id.restore_entity) == null || !main.findViewById(R.id.restore_entity).isShown()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the page opens animated
            Thread.sleep(25);
        }
        main.findViewById(R.id.restore_entity).performClick();
        settle();
        // Restoring from the page shows a singular message, and its undo archives the memo again,
        // back to the archived snapshot.
        assertEquals("1 memo restored", bar());
        undo();
        assertEquals(archived, all());

        // Switching to the tasks tab first makes the filter apply to that tab.
        list(TASKS);
        filter(R.id.radio_archived_tasks_and_projects);
        select(TASKS, 2, R.id.restore_entities);
        // archived tasks that were completed: the restore opens them and keeps the completion date
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("planit.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // The dialog is open but not yet confirmed, so the restore sees both tasks as completed at
        // 5. The subquery limits the change to rows linked from the tasks table.
        db.execSQL("UPDATE extended_items SET completion_date=5 WHERE _id IN (SELECT extended_item_id FROM tasks)");
        db.close();
        confirm("restoreExpandableDialogTag");
        assertEquals("2 items restored", bar());
        assertEquals("[]", titles(TASKS));
        // The restore clears completion_date to -1 and keeps the old value 5 in
        // old_completion_date.
        assertEquals(2, count("extended_items", "completion_date=-1 AND old_completion_date=5"));
        undo(); // the undo completes them again
        assertEquals(2, count("extended_items", "completion_date=5"));

        // The memos tab still shows archived memos, so both can be restored again and then let go.
        select(MEMOS, 2, R.id.restore_entities);
        letGo();
        assertEquals(2, count("basic_items", "archived_date>0"));
        // The join counts only memo rows. After letting go, both hold a negative archived_date,
        // while the two tasks stay archived.
        assertEquals(2, count("basic_items INNER JOIN memos ON basic_items._id=basic_item_id", "archived_date<0"));
    }
}
