package co.selrinex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class CollectionConvertersTest {

    // Bundles keep an absent id list absent, and result lists of a skipped item kind are null.
    @Test
    public void nullListsStayAbsentAndMergeKeepsOrder() {
        assertNull(CollectionConverters.toLongArray(null));
        assertNull(CollectionConverters.toLongList(null));
        assertEquals(Arrays.asList(3L, 1L), CollectionConverters.toLongList(
                CollectionConverters.toLongArray(Arrays.asList(3L, 1L))));

        ArrayList<String> tasks = new ArrayList<>(Arrays.asList("t1", "t2"));
        ArrayList<String> projects = new ArrayList<>(Arrays.asList("p1"));
        assertSame(projects, CollectionConverters.mergeArrayLists(null, projects));
        assertEquals(Arrays.asList("t1", "t2", "p1"), CollectionConverters.mergeArrayLists(tasks, projects));
        assertEquals(Arrays.asList(1, -1), CollectionConverters.positionsOf(Arrays.asList(5L, 6L), Arrays.asList(4L, 5L), -1));
    }
}
