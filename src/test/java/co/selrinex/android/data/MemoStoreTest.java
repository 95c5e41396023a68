/*
 * Exercises the memo repository over a fresh database. A memo with a label is inserted, read back
 * field by field, found through filtered queries, and then updated to drop its label. The direct
 * SQL counts use queryLong, which opens the database file itself. A second test shows that a
 * DatabaseManager obtained before reset refuses to hand out its stores until reopen is called.
 */
package co.selrinex.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.core.filter.BasicItem;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.Label;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoStoreTest {
    private Context context;
    private DatabaseManager dm;

    @Before
    public void openFreshDatabase() throws Exception {
        context = StartApp.freshData();
        dm = DatabaseManager.getInstance(context);
    }

    /**
     * Opens planit.db read-only, apart from the repositories' own connection, and binds each
     * argument as a string. It returns the first column of the first row, or Long.MIN_VALUE when
     * there is none, so a missing row fails any equality check against a count. LabelStoreTest and
     * TaskProjectStoreTest import it statically.
     */
    static long queryLong(Context context, String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("planit.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, a)) {
            return c.moveToFirst() ? c.getLong(0) : Long.MIN_VALUE;
        } finally {
            db.close();
        }
    }

    /**
     * The description is derived from the title ("milk" becomes "d milk"), and the labels must
     * already hold their database ids.
     */
    private long addMemo(String title, Label... labels) throws AttachmentDaoException {
        ExtendedMemoData memo = new ExtendedMemoData();
        memo.setTitle(title);
        memo.setDescription("d " + title);
        Collections.addAll(memo.getLabels(), labels);
        return dm.getMemoRepository().addItem(memo);
    }

    @Test
    public void memoIsInsertedReadBackFilteredAndUpdated() throws Exception {
        Label label = new Label("home", 5);
        // The label must carry the id from addLabel before it is attached, because the link row is
        // written using that id.
        label.setEntryId(dm.getLabelRepository().addLabel(label));
        long id = addMemo("milk", label);

        ItemStore2 memos = dm.getMemoRepository();
        ExtendedMemoData read = memos.getItem(id);
        assertEquals("milk", read.getTitle());
        assertEquals("d milk", read.getDescription());
        assertEquals(1, read.getLabels().size());
        assertEquals("home", read.getLabels().get(0).getName());
        // Exactly one row in basic_items_labels links this memo to its label.
        assertEquals(1, queryLong(context, "SELECT COUNT(*) FROM memos INNER JOIN basic_items_labels USING (basic_item_id) WHERE memos._id=?", id));

        long unlabelled = addMemo("bread");
        // flags 2: items that are not archived, sort 3: last modified first
        assertEquals(Arrays.asList(unlabelled, id), memos.getItemIdsByFilter(new BasicItem(2, 3)));
        // Adding a label id to the filter narrows the result to memos linked to that label, so the
        // unlabelled "bread" is left out.
        BasicItem byLabel = new BasicItem(2, 3);
        byLabel.getLabelIds().add(label.getEntryId());
        ItemList<BasicMemoData> list = memos.queryItems(byLabel);
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).getEntryId());
        assertEquals(Collections.singletonList(label.getEntryId()), list.get(0).getLabelIds());

        read.setTitle("oat milk");
        // Putting the label id in the third list removes its link, and the empty second list adds
        // none, so the link table ends up empty.
        memos.updateItem(read, Collections.<Long>emptyList(), Collections.singletonList(label.getEntryId()));
        assertEquals("oat milk", memos.getItem(id).getTitle());
        assertEquals(0, queryLong(context, "SELECT COUNT(*) FROM basic_items_labels"));
    }

    @Test
    public void managerObtainedBeforeARestoreRefusesItsStores() {
        // After reset, the dm obtained in setUp throws IllegalStateException on getMemoRepository.
        DatabaseManager.reset();
        try {
            dm.getMemoRepository();
            fail();
        } catch (IllegalStateException expected) {
        } finally {
            // Reopening in finally lets later tests get a working manager even when this assertion
            // fails.
            DatabaseManager.reopen(context, null);
        }
    }
}
