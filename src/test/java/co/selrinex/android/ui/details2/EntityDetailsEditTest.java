package co.selrinex.android.ui.details2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.time.Duration;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.details.TabsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A stored memo opened from the memo list: it shows its fields, an edit is saved or discarded,
 * and share sends the text the page builds.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityDetailsEditTest {
    private MainActivity activity;
    private AbstractEntityDetailsFragment<?> page;
    private long memoId;

    @Before
    public void openStoredMemo() throws Exception {
        DatabaseManager.reset();
        DatabaseManager.reopen(RuntimeEnvironment.getApplication(), null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ExtendedMemoData memo = new ExtendedMemoData();
        memo.setTitle("milk");
        memo.setDescription("two bottles");
        memoId = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getBasicItemRepository().addItem(memo);

        activity = (MainActivity) StartApp.launch();
        ((TabsFragment) activity.getSupportFragmentManager().findFragmentByTag("slidingTabsFragmentTag")).setCurrentTab(2);
        idle();
        // as a click on the memo in the list does
        activity.onItemSelectedWithBounds(ListType.MEMOS, null, 0, memoId, true, new Rect());
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("detailsViewPagerFragmentTag");
        for (int i = 0; i < 100 && !"milk".equals(text(R.id.title_edit_text)); i++) {
            idle();
            page = (AbstractEntityDetailsFragment<?>) pager.getChildFragmentManager()
                    .findFragmentByTag("detailsFragment:" + Long.toHexString(memoId));
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String text(int id) {
        return page == null || page.getView() == null ? null : ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void editTitle(String title) {
        page.onOptionsItemSelected(new RoboMenuItem(R.id.edit_entity));
        idle();
        ((EditText) page.getView().findViewById(R.id.title_edit_text)).setText(title);
    }

    private String storedTitle() throws Exception {
        return DatabaseManager.getInstance(activity).getBasicItemRepository().getItem(memoId).getTitle();
    }

    @Test
    public void openedMemoShowsItsFieldsAndAnEditIsSaved() throws Exception {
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
        shown.findViewById(android.R.id.button1).performClick();
        idle();

        assertEquals("milk", text(R.id.title_edit_text));
        assertEquals("milk", storedTitle());
        assertEquals(View.GONE, page.getView().findViewById(R.id.discard_done_layout).getVisibility());
    }

    @Test
    public void shareSendsTheTextThePageBuilds() {
        page.onOptionsItemSelected(new RoboMenuItem(R.id.share_entity));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Memo: milk\nDescription: two bottles\nState: active", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
