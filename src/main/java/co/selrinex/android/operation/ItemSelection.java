/*
 * Describes a selection as a bit mask of item kinds, two id lists and an include-children flag.
 * The single-id constructor wraps each id in a one-element list; the list constructor stores the
 * lists as passed, nulls included. hasAnyFlag tests the four lowest bits, and hasNonProjectFlag
 * tests only bits 1, 2 and 4. For example, mask 8 gives true and false, and mask 16 gives false
 * for both, because higher bits are ignored.
 */
package co.selrinex.android.operation;

import java.util.ArrayList;
import java.util.List;

public class ItemSelection {

    private int typeMask;

    private List<Long> firstIds = null;

    private List<Long> secondIds = null;

    private boolean includeChildren = false;

    public ItemSelection(int typeMask, List<Long> firstIds, List<Long> secondIds, boolean includeChildren) {
        this.typeMask = typeMask;
        this.firstIds = firstIds;
        this.secondIds = secondIds;
        this.includeChildren = includeChildren;
    }

    public ItemSelection(int typeMask, long firstId, long secondId, boolean includeChildren) {
        this.typeMask = typeMask;

        this.firstIds = new ArrayList<Long>(1);
        this.firstIds.add(Long.valueOf(firstId));

        this.secondIds = new ArrayList<Long>(1);
        this.secondIds.add(secondId);

        this.includeChildren = includeChildren;
    }

    public int getTypeMask(){
        return typeMask;
    }

    public boolean isIncludeChildren() {
        return includeChildren;
    }

    public List<Long> getSecondIds() {
        return secondIds;
    }

    public boolean hasAnyFlag(){
        return ((typeMask & 1) != 0) ||
                ((typeMask & 2) != 0) ||
                ((typeMask & 4) != 0) ||
                ((typeMask & 8) != 0);
    }

    public boolean hasNonProjectFlag(){
        return ((typeMask & 1) != 0) ||
                ((typeMask & 2) != 0) ||
                ((typeMask & 4) != 0);
    }
}
