package co.selrinex.android.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.core.ops.SelectionBundle;
import co.selrinex.android.data.ItemDao;
import co.selrinex.android.model.ExtendedTaskData;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestoreItemsTest {

    private static long[] dates(Context context, long taskId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("planit.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT archived_date, completion_date, old_completion_date FROM tasks"
                + " INNER JOIN extended_items ON extended_items._id=tasks.extended_item_id"
                + " INNER JOIN basic_items ON basic_items._id=extended_items.basic_item_id WHERE tasks._id=?",
                new String[] {String.valueOf(taskId)})) {
            c.moveToFirst();
            return new long[] {c.getLong(0), c.getLong(1), c.getLong(2)};
        } finally {
            db.close();
        }
    }

    // Restoring an archived, completed task makes it active and open; rolling back brings both back.
    @Test
    public void restoreClearsArchiveAndCompletionAndRollbackReturnsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager.reset();
        DatabaseManager.reopen(context, null);
        DatabaseManager dm = DatabaseManager.getInstance(context);
        long id = dm.getExtendedItemRepository().addTask(new ExtendedTaskData());
        List<Long> ids = Collections.singletonList(id);
        dm.getExtendedItemRepository().completeTasks(ids);
        dm.getExtendedItemRepository().archiveTasks2(ids);
        long[] before = dates(context, id);
        assertTrue(before[0] > 0 && before[1] > 0);

        ItemDao dao = dm.getAttachmentRepository();
        SelectionBundle bundle = new SelectionBundle(dao.computeDiff(null, ids, null));
        dao.fetchNewItems(bundle);
        long[] restored = dates(context, id);
        assertEquals(-1, restored[0]);
        assertEquals(-1, restored[1]);
        assertEquals(before[1], restored[2]);

        dao.fetchChangedItems(bundle);
        long[] rolledBack = dates(context, id);
        assertEquals(before[0], rolledBack[0]);
        assertEquals(before[1], rolledBack[1]);
    }
}
