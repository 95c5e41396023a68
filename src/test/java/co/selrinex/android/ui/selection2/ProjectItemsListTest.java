package co.selrinex.android.ui.selection2;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.Priority;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.MainActivity;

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
        long projectId = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getTaskRepository().addProject(stored);
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = run.get();
        ItemState project = new ItemState(projectId, "house", Priority.NORMAL, false, -1, "", Priority.INVALID, false);
        activity.onPageLayoutChanged(ListType.PROJECT_ITEMS, project, new Rect(0, 0, 10, 10));
        idle();
        run.pause().stop();
        run.restart().start().resume();
        idle();

        activity.onEntityTypeSelected(ListType.PROJECT_ITEMS, ItemType.TASK, project);
        idle();
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
        View page = pager.getChildFragmentManager().findFragmentByTag("detailsFragment:" + Long.toHexString(-1)).getView();
        ((EditText) page.findViewById(R.id.title_edit_text)).setText("paint");
        page.findViewById(R.id.button_done_editing).performClick();
        idle();

        ProjectItemsSelectionFragment list = (ProjectItemsSelectionFragment)
                activity.getSupportFragmentManager().findFragmentByTag("projectItemsFragmentTag");
        assertEquals(1, list.adapter.getItems().size());
        assertEquals("paint", list.adapter.getItems().get(0).getTitle());
    }
}
