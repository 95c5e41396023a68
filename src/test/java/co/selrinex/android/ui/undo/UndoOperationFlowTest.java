package co.selrinex.android.ui.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.MainActivity;

/** Deleting memos from the main screen: confirm, undo bar, undo, and letting the bar go. */
@RunWith(RobolectricTestRunner.class)
public class UndoOperationFlowTest {
    private Context context;
    private MainActivity main;
    private List<Long> memoIds;

    @Before
    public void startWithTwoMemos() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DatabaseManager.reset();
        DatabaseManager.reopen(context, null);
        DatabaseManager dm = DatabaseManager.getInstance(context);
        memoIds = Arrays.asList(dm.getBasicItemRepository().addItem(new ExtendedMemoData()),
                dm.getBasicItemRepository().addItem(new ExtendedMemoData()));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private long count(String where) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("planit.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM basic_items WHERE " + where, null)) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            db.close();
        }
    }

    private UndoBarCoordinatorView deleteConfirmed() throws InterruptedException {
        main.onItemsCompleted(ListType.MEMOS, memoIds);
        settle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("simpleConfirmDeletionItemDialogTag");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return main.findViewById(R.id.undobar_coordinator_view);
    }

    @Test
    public void undoBringsTheMemosBackAndLettingGoRemovesThem() throws Exception {
        UndoBarCoordinatorView bar = deleteConfirmed();
        assertTrue(bar.isBarShown());
        assertEquals("2 memos deleted", ((TextView) bar.findViewById(R.id.undo_bar_message)).getText().toString());
        assertEquals(2, count("marked_for_deletion = 1"));

        bar.findViewById(R.id.undo_bar_button).performClick();
        settle();
        assertEquals(2, count("marked_for_deletion = 0"));

        bar = deleteConfirmed();
        assertTrue(bar.isBarShown());
        main.onBackPressed();
        settle();
        assertFalse(bar.isBarShown());
        assertEquals(0, count("1"));
    }
}
