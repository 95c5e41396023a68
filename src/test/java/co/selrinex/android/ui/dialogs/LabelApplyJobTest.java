/*
 * Applies a stored label to one task and one memo through their details pages, then opens the
 * label's info list and checks that it lists exactly those two items. applyFirstLabel replays the
 * real flow on the shared activity field: switch tab, open the item, start editing, open the
 * labels dialog, tick the first row, confirm and finish editing. idle runs between steps so the
 * loaders can finish. countLinks reads the link table directly from the database file, and
 * findRecycler finds the info page's list in its view tree.
 */
package co.selrinex.android.ui.dialogs;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Label;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.adapters.SelectionAdapter;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A label applied to a task and a memo from their details pages, then listed by label info. */
@RunWith(RobolectricTestRunner.class)
public class LabelApplyJobTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        // The test routes AsyncTasks inline, and resetting here keeps that override out of later
        // tests.
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() throws InterruptedException {
        StartApp.settle(6, 500, 25);
    }

    /** Opens the item's page as a click in its list does, edits, picks the first label and saves. */
    private void applyFirstLabel(int tab, ListType list, long id) throws Exception {
        StartApp.tabs(activity).setCurrentTab(tab);
        idle();
        // Opens the details pager as a list click would; the item's page is then found in the
        // pager's child manager by a tag built from the id in hex.
        activity.onItemSelectedWithBounds(list, null, 0, id, true, new Rect());
        idle();
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
        AbstractEntityDetailsFragment<?> page = (AbstractEntityDetailsFragment<?>) pager.getChildFragmentManager()
                .findFragmentByTag("detailsFragment:" + Long.toHexString(id));
        // Editing starts through the page's own menu handler, with a fake menu item carrying the
        // edit id.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.edit_entity));
        idle();
        page.getView().findViewById(R.id.clickable_add_or_select_labels_button).performClick();
        idle();
        // The labels dialog is found in the fragment manager that holds the page, under the tag
        // used when selecting labels for items.
        LabelsDialogFragment dialog = (LabelsDialogFragment) page.getFragmentManager()
                .findFragmentByTag("labels_dialog_for_selecting_for_items");
        tap(dialog.recyclerView);
        dialog.getView().findViewById(R.id.label_dialog_okay_button).performClick();
        idle();
        page.getView().findViewById(R.id.button_done_editing).performClick();
        idle();
    }

    @Test
    public void labelAppliedToTaskAndMemoIsListedByLabelInfo() throws Exception {
        StartApp.freshData();
        // AsyncTasks run on the calling thread, so saves made through them finish before the next
        // step reads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseManager dm = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        ExtendedTaskData task = new ExtendedTaskData();
        task.setTitle("call");
        long taskId = dm.getTaskRepository().addTask(task);
        ExtendedMemoData memo = new ExtendedMemoData();
        memo.setTitle("milk");
        long memoId = dm.getMemoRepository().addItem(memo);
        ExtendedMemoData other = new ExtendedMemoData();
        other.setTitle("unlabelled");
        // 'unlabelled' gets no label and must stay out of the info list.
        dm.getMemoRepository().addItem(other);
        activity = (MainActivity) StartApp.launch();
        Label home = new Label();
        home.setName("home");
        home.setColor(0xff3366cc);
        // The test relies on this label being the first row that tap picks, both in the items'
        // labels dialog and in the Labels tab.
        co.selrinex.android.storage.CacheManager.getInstance().getFileManager().createLabel(activity, false, home);
        idle();

        applyFirstLabel(3, ListType.TASKS, taskId);
        applyFirstLabel(2, ListType.MEMOS, memoId);
        // Two rows in basic_items_labels, one for each labelled item.
        assertEquals(2, countLinks());

        // label info, as a tap on the label in the Labels tab opens it
        StartApp.tabs(activity).setCurrentTab(1);
        idle();
        tap(StartApp.tabs(activity).getLabelsFragment().recyclerView);
        idle();
        Fragment info = activity.getSupportFragmentManager().findFragmentByTag("labelItemsFragmentTag");
        RecyclerView list = findRecycler(info.getView());
        List<String> titles = new ArrayList<>();
        for (Object item : ((SelectionAdapter<?>) list.getAdapter()).getItems()) {
            titles.add(((BasicItemData) item).getTitle());
        }
        // The adapter's order is not under test, so the titles are sorted before the comparison.
        java.util.Collections.sort(titles);
        assertEquals("[call, milk]", titles.toString());
    }

    /** Taps the first label. */
    private static void tap(RecyclerView rv) {
        rv.getChildAt(0).performClick();
    }

    /**
     * Opens planit.db read-only on its own connection, counts the label link rows, and closes the
     * connection in finally even when the query throws.
     */
    private long countLinks() {
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                activity.getDatabasePath("planit.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        try (android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM basic_items_labels", null)) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            db.close();
        }
    }

    /**
     * Depth-first search that returns the first RecyclerView met in child order, the given view
     * included, and null when the tree has none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
