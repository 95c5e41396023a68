package co.selrinex.android.core.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.selrinex.android.core.PrioritySchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewSpecCloneTest {

    // The filter dialog edits a clone; the clone must carry every field and share no list.
    @Test
    public void cloneCarriesAllFieldsAndOwnsItsLabelIds() {
        TaskItem spec = new TaskItem(0x1f3, 4, PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_5_VALUES);
        spec.getLabelIds().addAll(Arrays.asList(7L, 9L));
        spec.setMatchAnyLabel(true);

        TaskItem copy = (TaskItem) spec.clone();
        copy.getLabelIds().add(11L);

        assertEquals(0x1f3, copy.getFilterFlags());
        assertEquals(4, copy.getSortType());
        assertEquals(PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_5_VALUES, copy.getPrioritySchema());
        assertTrue(copy.isMatchAnyLabel());
        assertEquals(Arrays.asList(7L, 9L, 11L), copy.getLabelIds());
        assertEquals(Arrays.asList(7L, 9L), spec.getLabelIds());

        // No label ids: the count 0 is written without an array and read back as an empty list.
        BasicItem memos = new BasicItem(2, 1);
        assertEquals(0, ((BasicItem) memos.clone()).getLabelIds().size());
    }
}
