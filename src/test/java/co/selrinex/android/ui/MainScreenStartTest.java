/*
 * Robolectric tests of how the app starts. On a first start over fresh data, MainActivity opens
 * the introduction, and the introduction's start button leads back to MainActivity. A second start
 * opens nothing, the drawer rows switch the tabs or open the settings, and a long press leaves the
 * app bar where it was. A separate test has the launcher forward an event id to MainActivity,
 * which then opens on the first tab. Both helpers drain the main looper after acting, so posted
 * work has run before any assertion reads views or started intents.
 */
package co.selrinex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.selrinex.android.R;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.ui.activities.IntroductionActivity;
import co.selrinex.android.ui.activities.LauncherActivity;
import co.selrinex.android.ui.activities.MainSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {
    /**
     * The test puts this extra on the launcher's intent and expects the same key and value on the
     * intent that the launcher forwards.
     */
    private static final String EVENT_ID_KEY = "co.selrinex.android.event_id_intent_key";

    private static MainActivity start(Intent intent) {
        // setup() drives create, start and resume; passing null gives the activity a default
        // intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Draining the looper runs the work the activity posted during setup, so the caller can
        // read started intents and laid-out views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void clickDrawerRow(MainActivity main, int position) {
        // The row must already be bound and laid out; otherwise findViewHolderForAdapterPosition
        // returns null and the chained call throws.
        RecyclerView drawer = main.findViewById(R.id.recycler_view);
        // The click goes to the inner drawer_recycler_row view, not to itemView itself.
        drawer.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.drawer_recycler_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void introductionOnlyOnFirstStartThenDrawerSectionsShowTheirLists() throws Exception {
        // The memo is stored before any activity starts, so the memos list has it when it first
        // loads.
        Context context = StartApp.freshData();
        ExtendedMemoData memo = new ExtendedMemoData();
        memo.setTitle("milk");
        DatabaseManager.getInstance(context).getMemoRepository().addItem(memo);

        // This is the first start on fresh data, so the next started activity is expected to be
        // the introduction.
        MainActivity first = start(null);
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
        ViewPager pages = introduction.findViewById(R.id.introduction_view_pager);
        // Page 0 is current when the pager opens. Stepping from 1 to count - 1 ends on the last
        // page, whose caption is then checked.
        for (int page = 1; page < pages.getAdapter().getCount(); page++) pages.setCurrentItem(page);
        assertEquals("Open the drawer for every list and the settings",
                ((TextView) introduction.findViewById(R.id.introduction_bottom_layout_caption)).getText().toString());
        introduction.findViewById(R.id.start_using_app_button).performClick();
        // The start button hands control back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(introduction).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = start(null);
        // On the second start no activity is launched, so the introduction is shown only once.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // drawer rows 1..5 are reminders, labels, memos, tasks and projects, the tabs 0..4
        for (int row = 1; row <= 5; row++) {
            clickDrawerRow(main, row);
            assertEquals(row - 1, StartApp.tabs(main).getCurrentPosition());
        }
        // the projects list, empty but for its footer row, shows its empty text
        assertEquals(View.VISIBLE, StartApp.tabs(main).getCurrentFragment().getView().findViewById(R.id.empty_recycler_textview).getVisibility());
        // Row 3 maps to tab 2, the memos list, where the single stored memo sits at position 0.
        clickDrawerRow(main, 3);
        RecyclerView memos = StartApp.tabs(main).getCurrentFragment().getRecycler();
        View row = memos.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("milk", ((TextView) row.findViewById(R.id.item_title_text_view)).getText().toString());

        // Row 6 comes after the five list rows and opens the settings, not a tab.
        clickDrawerRow(main, 6);
        assertEquals(MainSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a long press opens the selection bar over the toolbar, which stays where it was
        int[] before = new int[2], after = new int[2];
        main.findViewById(R.id.app_bar).getLocationOnScreen(before);
        // This is the memos row found above. A long press on it opens the selection bar.
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.app_bar).getLocationOnScreen(after);
        // Index 1 of getLocationOnScreen is the y coordinate, so only the vertical position is
        // compared.
        assertEquals(before[1], after[1]);
    }

    @Test
    public void launcherForwardsTheEventToMainActivityWhichOpensReminders() {
        // The launcher receives event id 42 in its starting intent.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent().putExtra(EVENT_ID_KEY, 42L)).setup().get();
        Intent forwarded = shadowOf(launcher).getNextStartedActivity();
        // After forwarding, the launcher finishes itself rather than staying on the back stack.
        assertTrue(launcher.isFinishing());
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(42L, forwarded.getLongExtra(EVENT_ID_KEY, -1));

        // MainActivity started with the forwarded intent lands on tab 0, the reminders list.
        assertEquals(0, StartApp.tabs(start(forwarded)).getCurrentPosition());
    }
}
