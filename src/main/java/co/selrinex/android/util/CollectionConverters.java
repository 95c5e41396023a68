/*
 * Converts between boxed id collections and primitive or String arrays, and merges, copies, tests
 * and searches such lists. Each converter checks for null first and passes it through, then fills
 * a result sized from the input, in the input's iteration order.
 */
package co.selrinex.android.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Conversions between id collections and the arrays that go into Bundles and Parcels. A null
 * input gives a null result, so an absent Bundle entry stays absent.
 */
public class CollectionConverters {

    public static long[] toLongArray(Collection<Long> values) {
        if (values == null) {
            return null;
        }
        long[] array = new long[values.size()];
        int i = 0;
        for (Long value : values) {
            // Unboxing a null element throws NullPointerException; element order is the
            // collection's iteration order, which a HashSet does not fix.
            array[i++] = value;
        }
        return array;
    }

    public static List<Long> toLongList(long[] array) {
        if (array == null) {
            return null;
        }
        List<Long> list = new ArrayList<>(array.length);
        for (long value : array) {
            list.add(value);
        }
        return list;
    }

    /**
     * Both set variants only narrow the parameter type; the array's order follows the set's
     * iteration order.
     */
    public static long[] hashSetToLongArray(HashSet<Long> set) {
        return toLongArray(set);
    }

    public static long[] setToLongArray(Set<Long> set) {
        return toLongArray(set);
    }

    public static HashSet<Long> longArrayToHashSet(long[] array) {
        if (array == null) {
            return null;
        }
        // Duplicate values in the array collapse, so the set can be smaller than the array.
        HashSet<Long> set = new HashSet<>(array.length);
        for (long value : array) {
            set.add(value);
        }
        return set;
    }

    public static int[] toIntArray(Collection<Integer> values) {
        if (values == null) {
            return null;
        }
        int[] array = new int[values.size()];
        int i = 0;
        for (Integer value : values) {
            array[i++] = value;
        }
        return array;
    }

    public static int[] listToIntArray(List<Integer> list) {
        return toIntArray(list);
    }

    public static String[] toStringArray(List<String> list) {
        return list == null ? null : list.toArray(new String[list.size()]);
    }

    /**
     * A shallow copy: the Long objects are shared, which cannot matter since they are immutable.
     */
    public static List<Long> copyLongList(List<Long> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The first list's elements come first. A null list is left out; both null gives null.
     */
    public static <T> ArrayList<T> mergeArrayLists(ArrayList<T> first, ArrayList<T> second) {
        if (first == null) {
            // Returns the other list itself, not a copy, so changes to the result also change that
            // input.
            return second;
        }
        if (second == null) {
            return first;
        }
        ArrayList<T> merged = new ArrayList<>(first.size() + second.size());
        merged.addAll(first);
        merged.addAll(second);
        return merged;
    }

    public static <T> List<T> concatLists(List<T> first, List<T> second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        List<T> result = new ArrayList<>(first.size() + second.size());
        result.addAll(first);
        result.addAll(second);
        return result;
    }

    /**
     * For each id, its index in source, or notFound when absent or when source is null.
     */
    public static List<Integer> positionsOf(List<Long> ids, List<Long> source, int notFound) {
        // ids must not be null. With ids [7, 9], source [9, 7, 7] and notFound -1 the result is
        // [1, 0]: indexOf finds the first match by equals.
        List<Integer> positions = new ArrayList<>(ids.size());
        for (Long id : ids) {
            // Both a null source and a -1 from indexOf map to notFound, whatever value the caller
            // chose.
            int pos = source == null ? -1 : source.indexOf(id);
            positions.add(pos != -1 ? pos : notFound);
        }
        return positions;
    }
}
