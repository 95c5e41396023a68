/*
 * Checks that the label repository refuses a name that is already taken, on both insert and
 * rename, by returning -1, and that deleteLabels throws AttachmentDaoException for a list of the
 * two existing ids and for an unknown id. Each test starts from an empty database made by
 * StartApp.freshData. Afterwards the test reads the labels back through getAllLabels and counts
 * rows directly with MemoStoreTest.queryLong.
 */
package co.selrinex.android.data;

import static co.selrinex.android.data.MemoStoreTest.queryLong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.Label;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabelStoreTest {
    private Context context;
    private LabelStore labels;

    @Before
    public void openFreshDatabase() throws Exception {
        context = StartApp.freshData();
        labels = DatabaseManager.getInstance(context).getLabelRepository();
    }

    private List<String> namesInOrder() throws AttachmentDaoException {
        List<String> names = new ArrayList<>();
        for (Label label : labels.getAllLabels()) names.add(label.getName());
        return names;
    }

    /**
     * Returns the id the repository assigns, or -1 when the name is already used.
     */
    private long add(String name) throws AttachmentDaoException {
        return labels.addLabel(new Label(name, 1));
    }

    @Test
    public void takenNamesAndBadDeletesChangeNothing() throws Exception {
        long work = add("work");
        long home = add("home");
        assertEquals(-1, add("work"));
        Label clash = new Label("work", 3);
        // Giving the clash the id of "home" turns the update into a rename of "home" to "work",
        // which is refused.
        clash.setEntryId(home);
        assertEquals(-1, labels.updateLabel(clash));
        // Both names remain unchanged, listed in the order they were inserted.
        assertEquals(Arrays.asList("work", "home"), namesInOrder());

        try {
            labels.deleteLabels(Arrays.asList(work, home));
            fail();
        } catch (AttachmentDaoException expected) {
        }
        try {
            labels.deleteLabels(Collections.singletonList(home + 100));
            fail();
        } catch (AttachmentDaoException expected) {
        }
        // The rows are counted from the table itself, which confirms that neither failed delete
        // removed a label, not even the first id in its list.
        assertEquals(2, queryLong(context, "SELECT COUNT(*) FROM labels"));
    }
}
