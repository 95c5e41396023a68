package co.selrinex.android.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.ui.activities.RestoreActivity;

/** Restoring a listed backup brings back its rows and ends the activity with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {

    private static void settle() throws InterruptedException {
        StartApp.settle(40, 0, 25);
    }

    private static long memoCount(Application app) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("planit.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM basic_items", null)) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            db.close();
        }
    }

    private static void confirm(RestoreActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void chosenBackupIsRestoredAndMainScreenAskedToRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseManager.reset();
        DatabaseManager.reopen(app, null);
        DatabaseManager dm = DatabaseManager.getInstance(app);
        dm.getBasicItemRepository().addItem(new ExtendedMemoData());
        assertEquals(co.selrinex.android.util.FileUtils.FileOperationResult.FILE_OPERATION_RESULT_OK,
                dm.getTempLabelsFilter().backupDatabase(app, true, false));
        dm.getBasicItemRepository().addItem(new ExtendedMemoData());
        assertEquals(2, memoCount(app));

        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        settle();
        ListView list = activity.findViewById(R.id.restore_backups_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("planit_"));

        list.performItemClick(null, 0, 0);
        settle();
        confirm(activity, "RESTORE_CONFIRMATION_DIALOG_TAG");
        // The restore runs in the background; its end shows the approve dialog.
        for (int i = 0; i < 30 && activity.getSupportFragmentManager()
                .findFragmentByTag("APPROVE_RESTORE_CONFIRMATION_DIALOG_TAG") == null; i++) {
            settle();
        }
        confirm(activity, "APPROVE_RESTORE_CONFIRMATION_DIALOG_TAG");
        settle();

        assertEquals(1, memoCount(app));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
