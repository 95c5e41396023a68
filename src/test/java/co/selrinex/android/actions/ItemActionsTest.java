package co.selrinex.android.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.model.Attachment;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.storage.CacheManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ItemActionsTest {
    private Context context;
    private DatabaseManager dm;
    private final List<PendingOperation> posted = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DatabaseManager.reset();
        DatabaseManager.reopen(context, null);
        dm = DatabaseManager.getInstance(context);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ShadowPausedAsyncTask.reset();
    }

    public void onEvent(PendingOperation operation) {
        posted.add(operation);
    }

    private long count(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("planit.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            db.close();
        }
    }

    private PendingOperation run(Runnable action) {
        posted.clear();
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).isReloadRequired());
        return posted.get(0);
    }

    private long addMemo(String title) throws Exception {
        ExtendedMemoData memo = new ExtendedMemoData();
        memo.setTitle(title);
        Attachment photo = new Attachment();
        photo.setMimeType("image/jpeg");
        java.io.File file = new java.io.File(context.getFilesDir(), title + ".jpg");
        assertTrue(file.createNewFile());
        photo.setUriFromPath(file.getPath());
        memo.getAttachments().add(photo);
        return dm.getBasicItemRepository().addItem(memo);
    }

    private long addTask(String title) throws Exception {
        ExtendedTaskData task = new ExtendedTaskData();
        task.setTitle(title);
        Reminder reminder = new Reminder();
        reminder.setStartDate(System.currentTimeMillis() + 3_600_000);
        task.setReminder(reminder);
        return dm.getExtendedItemRepository().addTask(task);
    }

    // Two memos, two tasks and a project are deleted, brought back by undo, deleted again and
    // removed for good with their attachment rows when the undo bar goes.
    @Test
    public void deleteUndoAndFinishChangeTheRows() throws Exception {
        List<Long> memos = Arrays.asList(addMemo("milk"), addMemo("bread"));
        List<Long> tasks = Arrays.asList(addTask("call"), addTask("write"));
        ExtendedProjectData project = new ExtendedProjectData();
        project.setTitle("move");
        List<Long> projects = Arrays.asList(dm.getTaskRepository().addProject(project));
        ItemService items = CacheManager.getInstance().getCacheMaintenance();
        String marked = "SELECT COUNT(*) FROM basic_items WHERE marked_for_deletion=1";
        assertEquals(2, count("SELECT COUNT(*) FROM attachments"));

        PendingOperation op = run(() -> items.deleteMemosAndAdvancedItems(context, true, memos, tasks, projects, null));
        assertEquals(OperationType.OPERATION_TYPE_DELETE, op.getOperationType());
        assertEquals(5, op.getIds().size());
        assertEquals(5, count(marked));

        op = run(() -> items.undoDeleteMemosAndAdvancedItems(context, true, memos, tasks, projects, null));
        assertEquals(OperationType.OPERATION_TYPE_DELETE_UNDO, op.getOperationType());
        assertEquals(0, count(marked));
        assertEquals(5, count("SELECT COUNT(*) FROM basic_items"));

        run(() -> items.deleteMemosAndAdvancedItems(context, true, memos, tasks, projects, null));
        op = run(() -> items.finishDeleteMemosAndAdvancedItems(context, true, memos, tasks, projects, null));
        assertEquals(OperationType.OPERATION_TYPE_DELETE_FINALIZED, op.getOperationType());
        assertEquals(0, count("SELECT COUNT(*) FROM basic_items"));
        assertEquals(0, count("SELECT COUNT(*) FROM memos") + count("SELECT COUNT(*) FROM tasks") + count("SELECT COUNT(*) FROM projects"));
        assertEquals(0, count("SELECT COUNT(*) FROM attachments"));
        assertEquals(0, count("SELECT COUNT(*) FROM events"));
        assertTrue(!new java.io.File(context.getFilesDir(), "milk.jpg").exists());
    }

    // Archiving and completing set the dates of exactly the chosen items; undo clears them.
    @Test
    public void archiveAndCompleteAreUndone() throws Exception {
        List<Long> memos = Arrays.asList(addMemo("milk"));
        List<Long> tasks = Arrays.asList(addTask("call"));
        long other = addTask("other");
        ItemService items = CacheManager.getInstance().getCacheMaintenance();
        MemoTrashOps taskOps = CacheManager.getInstance().getCacheReport();
        String archived = "SELECT COUNT(*) FROM basic_items WHERE archived_date>0";
        String completed = "SELECT COUNT(*) FROM extended_items WHERE completion_date>0";

        assertEquals(OperationType.OPERATION_TYPE_ARCHIVE,
                run(() -> items.archiveMemosAndTasks(context, true, memos, tasks, null)).getOperationType());
        assertEquals(2, count(archived));
        run(() -> items.undoArchiveMemosAndTasks(context, true, memos, tasks, null));
        assertEquals(0, count(archived));

        assertEquals(OperationType.OPERATION_TYPE_COMPLETE,
                run(() -> taskOps.completeTasks(context, true, tasks, null)).getOperationType());
        assertEquals(1, count(completed));
        assertEquals(-1, count("SELECT completion_date FROM extended_items INNER JOIN tasks ON extended_items._id=extended_item_id WHERE tasks._id=" + other));
        run(() -> taskOps.undoCompleteTasks(context, true, tasks, null));
        assertEquals(0, count(completed));
    }
}
