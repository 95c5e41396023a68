package co.selrinex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.ui.activities.MainSettingsActivity;
import co.selrinex.android.ui.details.TabsFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SortSettingsTest {

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.item_title_text_view)).getText().toString();
    }

    @Test
    public void changedMemoSortSettingReordersTheMemosList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the spec manager of an earlier test listens to that test's preferences
        Field instance = ViewSpecManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseManager.reset();
        DatabaseManager.reopen(context, null);
        for (String name : new String[] {"apple", "banana"}) {
            ExtendedMemoData memo = new ExtendedMemoData();
            memo.setTitle(name);
            DatabaseManager.getInstance(context).getBasicItemRepository().addItem(memo);
            Thread.sleep(5);
        }
        AppPreferences.getInstance().setEulaAcceptedVersion();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabsFragment tabs = (TabsFragment) main.getSupportFragmentManager().findFragmentByTag("slidingTabsFragmentTag");
        tabs.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView memos = tabs.getCurrentFragment().getRecycler();
        // default sort 3: last modified first
        assertEquals("banana", title(memos, 0));

        // sort 5: by title, as the settings' sort list stores it
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("memos_active_sort", "5").commit();
        // the list reloads on a loader thread
        for (int i = 0; i < 250 && !"apple".equals(title(memos, 0)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("apple", title(memos, 0));
        assertEquals("banana", title(memos, 1));

        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        assertNotNull(settings.findPreference("confirm_resetting_filter"));
    }
}
