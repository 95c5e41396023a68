/*
 * Robolectric tests that create items through the details page, as a list's FAB would, and then
 * check the stored rows. Each test starts from fresh data with AsyncTasks run on the calling
 * thread. openCreatePage launches MainActivity, shows the chosen tab, asks for a new item of a
 * given type, and finds the new item's details fragment by its tag. A test then fills the page's
 * fields, clicks Done, idles, and reads planit.db directly through queryLong. The project test
 * chains two pages: it stores a project first, then creates a task inside that project.
 */
package co.selrinex.android.ui.details2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.Priority;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.adapter.PrioritySpinnerAdapter;
import co.selrinex.android.ui.spinners.SpinnerEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating items through the details page that a list's FAB opens in the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityDetailsCreateTest {
    /**
     * Memos reach their title through basic_items. The caller prepends the SELECT clause, for
     * example "SELECT b._id " + this.
     */
    private static final String BASIC_ITEM_OF_MEMO =
            "FROM memos m JOIN basic_items b ON b._id = m.basic_item_id WHERE b.title = ?";
    /**
     * A task's title is two joins away: tasks to extended_items, then extended_items to
     * basic_items.
     */
    private static final String BASIC_ITEM_OF_TASK = "FROM tasks t JOIN extended_items e"
            + " ON e._id = t.extended_item_id JOIN basic_items b ON b._id = e.basic_item_id WHERE b.title = ?";

    /**
     * This is set by openCreatePage. queryLong uses it for the database path, so it can only be
     * called after a page has been opened.
     */
    private MainActivity activity;

    /** A fresh planit.db; the save tasks run at once on the calling thread. */
    @Before
    public void setUp() throws Exception {
        StartApp.freshData();
        // With this executor, the save started by the Done click finishes inside performClick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Resetting the executor keeps the synchronous override from carrying over into other test
        // classes.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Shows the list's tab, then opens the create page of the kind as the list's FAB does and
     * returns its fragment.
     */
    private AbstractEntityDetailsFragment<?> openCreatePage(int tab, ListType list, ItemType kind) throws Exception {
        activity = (MainActivity) StartApp.launch();
        StartApp.tabs(activity).setCurrentTab(tab);
        idle();
        // A null parent means the item is created at the top level of the list. Compare the
        // project passed as parent further down.
        activity.onEntityTypeSelected(list, kind, null);
        idle();
        return pageOf(activity);
    }

    private static AbstractEntityDetailsFragment<?> pageOf(MainActivity activity) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
        // A not-yet-stored item's page is tagged with the hex of -1, which is "ffffffffffffffff".
        // The edit tests use the stored id here instead.
        return (AbstractEntityDetailsFragment<?>) pager.getChildFragmentManager()
                .findFragmentByTag("detailsFragment:" + Long.toHexString(-1));
    }

    /** Half a second of the main looper, with real time for the loaders' threads between steps. */
    private static void idle() throws InterruptedException {
        StartApp.settle(10, 50, 20);
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Returns -1 when the query gives no row. */
    private long queryLong(String sql, String arg) {
        // Each call opens its own read-only connection to the app's database file and closes it in
        // finally, after try-with-resources has closed the cursor.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("planit.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            // Only the first column of the first row is read. A COUNT query always yields a row,
            // so -1 can only come from an id lookup that matched nothing.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            db.close();
        }
    }

    @Test
    public void newMemoIsSavedWithTitleAndDescription() throws Exception {
        // Tab 2 is the memos list.
        View page = openCreatePage(2, ListType.MEMOS, ItemType.MEMO).getView();
        type(page, R.id.title_edit_text, "milk");
        type(page, R.id.description_edit_text, "two bottles");
        page.findViewById(R.id.button_done_editing).performClick();

        idle();
        long id = queryLong("SELECT b._id " + BASIC_ITEM_OF_MEMO, "milk");
        // An id of -1 would mean that no memo titled "milk" was stored.
        assertTrue(id != -1);
        // The id is joined into the SQL text and the description is bound. A count of 1 proves
        // that the same row holds both values.
        assertEquals(1, queryLong("SELECT COUNT(*) FROM basic_items WHERE _id = " + id + " AND description = ?", "two bottles"));
    }

    @Test
    public void emptyTitleShowsTheMessageAndSavesNothing() throws Exception {
        View page = openCreatePage(2, ListType.MEMOS, ItemType.MEMO).getView();
        // The title field stays empty; only a description is typed.
        type(page, R.id.description_edit_text, "no title");
        page.findViewById(R.id.button_done_editing).performClick();
        idle();

        assertEquals(activity.getString(R.string.title_empty_toast), ShadowToast.getTextOfLatestToast());
        // A count of 0 shows that the failed Done left no row behind.
        assertEquals(0, queryLong("SELECT COUNT(*) FROM basic_items WHERE description = ?", "no title"));
        // the page stays in editing
        assertEquals(View.VISIBLE, page.findViewById(R.id.discard_done_layout).getVisibility());
    }

    @Test
    public void taskCreatedInAProjectKeepsTheProjectAndTheChosenPriority() throws Exception {
        // Tab 4 is the projects list, and the first save creates the project that the task will
        // belong to.
        View page = openCreatePage(4, ListType.PROJECTS, ItemType.PROJECT).getView();
        type(page, R.id.title_edit_text, "house");
        page.findViewById(R.id.button_done_editing).performClick();
        idle();
        long projectId = queryLong("SELECT p._id FROM projects p JOIN extended_items e"
                + " ON e._id = p.extended_item_id JOIN basic_items b ON b._id = e.basic_item_id WHERE b.title = ?", "house");
        assertTrue(projectId != -1);

        // the project's items list, as its items card opens it, and a task created there
        ItemState project = new ItemState(projectId, "house", Priority.NORMAL, false, -1, "", Priority.INVALID, false);
        // The project's items list has to be open before a task can be created inside it.
        activity.onPageLayoutChanged(ListType.PROJECT_ITEMS, project, new Rect(0, 0, 10, 10));
        idle();
        // Passing the project as parent makes the new task belong to it.
        activity.onEntityTypeSelected(ListType.PROJECT_ITEMS, ItemType.TASK, project);
        idle();
        page = pageOf(activity).getView();
        type(page, R.id.title_edit_text, "paint");
        SpinnerEx spinner = page.findViewById(R.id.item_priority_spinner);
        // The position is looked up through the adapter rather than hard-coded, so it follows
        // whatever order the adapter lists the priorities in.
        spinner.setSelection(((PrioritySpinnerAdapter) spinner.getAdapter()).getPositionForPriority(Priority.HIGH));
        page.findViewById(R.id.button_done_editing).performClick();
        idle();

        long taskId = queryLong("SELECT t._id " + BASIC_ITEM_OF_TASK, "paint");
        assertTrue(taskId != -1);
        // project_extended_items links the project to the task's extended item. The test expects
        // exactly the project made above.
        assertEquals(projectId, queryLong("SELECT project_id FROM project_extended_items pe JOIN tasks t"
                + " ON t.extended_item_id = pe.extended_item_id WHERE t._id = ?", String.valueOf(taskId)));
        ExtendedTaskData task = CacheManager.getInstance().getCacheReport().loadExtendedTask(activity, taskId);
        // The priority picked in the spinner is stored as the task's secondary priority.
        assertEquals(Priority.HIGH, task.getSecondaryPriority());
    }
}
