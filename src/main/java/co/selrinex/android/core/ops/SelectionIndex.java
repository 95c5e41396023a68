/*
 * Tracks which items in a grouped selection are checked. The index is keyed by entry id, and each
 * key maps to a SelectionEntry that records the checked flag and the item's position in the memo,
 * task, project or child groups. The groups are set first, then buildEntries builds the map once.
 * After that, getEntry, setGroupChecked and collectIds read or change that map. getEntry and
 * setGroupChecked dereference the map directly, so they need buildEntries to have run. collectIds
 * returns nothing until then.
 */
package co.selrinex.android.core.ops;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.TableEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionIndex
{
    private ItemList<BasicMemoData> memoGroup;
    private ItemList<BasicTaskData> taskGroup;
    private ItemList<BasicProjectData> projectGroup;
    /**
     * Final and created empty, so callers add child groups through getChildGroups. A group's
     * position in this list is the groupIndex that buildEntries stores for its items.
     */
    private final List<ItemList<AdvancedItemDataBasic>> childGroups = new ArrayList<>();
    /**
     * Stays null until buildEntries runs. That null is how buildEntries knows whether it has
     * already run.
     */
    private HashMap<Long, SelectionEntry> entries = null;

    public SelectionEntry getEntry(long entryId) {
        // Requires buildEntries to have run first, or entries is null and this throws
        // NullPointerException. An unknown entry id returns null.
        return entries.get(entryId);
    }

    public void setProjectGroup(ItemList<BasicProjectData> projectGroup) {
        this.projectGroup = projectGroup;
    }

    public void setTaskGroup(ItemList<BasicTaskData> taskGroup) {
        this.taskGroup = taskGroup;
    }

    public ItemList<BasicTaskData> getTaskGroup() {
        return taskGroup;
    }

    public void setMemoGroup(ItemList<BasicMemoData> memoGroup) {
        this.memoGroup = memoGroup;
    }

    public ItemList<BasicProjectData> getProjectGroup() {
        return projectGroup;
    }

    public List<ItemList<AdvancedItemDataBasic>> getChildGroups() {
        return childGroups;
    }

    public ItemList<BasicMemoData> getMemoGroup() {
        return memoGroup;
    }

    /**
     * Appends the ids of checked entries to the list for their type and leaves the other lists
     * untouched. HashMap iteration sets the order, so the ids come out in no fixed order.
     */
    public void collectIds(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds)
    {
        long entryId;
        if (entries != null)
        {
            for (Map.Entry<Long, SelectionEntry> entry : entries.entrySet())
            {
                if (entry.getValue().checked)
                {
                    entryId = entry.getKey();
                    // The type comes from the entry id itself, not from the group the item sat in.
                    // A null target list drops that type's ids, and an id whose type is none of
                    // the three cases is skipped.
                    switch (ItemType.fromId(entryId))
                    {
                        case MEMO:
                            if (memoIds != null)
                                memoIds.add(entryId);
                            break;
                        case TASK:
                            if (taskIds != null)
                                taskIds.add(entryId);
                            break;
                        case PROJECT:
                            if (projectIds != null)
                                projectIds.add(entryId);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sets every entry in childGroups[group] to checked. Returns the group's size, which also
     * counts items that have no entry. An out-of-range group throws IndexOutOfBoundsException.
     */
    public int setGroupChecked(int group, boolean checked)
    {
        ItemList<AdvancedItemDataBasic> group_ = childGroups.get(group);
        // A null child group counts as size 0, so nothing changes and 0 is returned.
        int itemCount = ((group_ == null) ? 0 : group_.size());
        if (itemCount > 0)
        {
            long entryId;
            SelectionEntry selectionEntry;
            for (TableEntry entry : group_)
            {
                entryId = entry.getEntryId();
                // entries must already be built. An item with no entry is left out of the update.
                selectionEntry = entries.get(entryId);
                if (selectionEntry != null)
                    selectionEntry.checked = checked;
            }
        }

        return itemCount;
    }

    public void buildEntries(boolean defaultChecked)
    {
        // The map is built only once, so groups set or changed after the first call never reach
        // it. To rebuild, entries would have to be null again.
        if (entries != null)
            return;

        SelectionEntry entry;
        int size, size2, i;
        List<AdvancedItemDataBasic> group;
        entries = new HashMap<>();

        // Memo, task and project group entries always start checked, whatever defaultChecked says.
        // A later put with the same id replaces an earlier entry, so the last group that holds an
        // id decides its indexes.
        size = ((memoGroup == null) ? 0 : memoGroup.size());
        // Each memo entry records only memoIndex, so its other three indexes stay -1.
        for (i = 0; i < size; ++i)
        {
            entry = new SelectionEntry(true);
            entry.memoIndex = i;
            entries.put(memoGroup.get(i).getEntryId(), entry);
        }

        size = ((taskGroup == null) ? 0 : taskGroup.size());
        for (i = 0; i < size; ++i)
        {
            // A task entry records its position through the two-argument constructor, which sets
            // taskIndex.
            entry = new SelectionEntry(true, i);
            entries.put(taskGroup.get(i).getEntryId(), entry);
        }

        size = ((projectGroup == null) ? 0 : projectGroup.size());
        for (i = 0; i < size; ++i)
        {
            entry = new SelectionEntry(true);
            // Projects store their position in groupIndex, the same field that child groups write.
            // A project whose entry id is also in a child group loses this value in the loop
            // below.
            entry.groupIndex = i;
            entries.put(projectGroup.get(i).getEntryId(), entry);
        }

        int i2;
        long entryId;
        size = ((childGroups == null) ? 0 : childGroups.size());
        for (i = 0; i < size; ++i)
        {
            group = childGroups.get(i);
            size2 = ((group == null) ? 0 : group.size());
            for (i2 = 0; i2 < size2; ++i2) {
                entryId = group.get(i2).getEntryId();
                // Reuses an entry built above, keeping its checked flag while overwriting its
                // groupIndex and itemIndex. For example, if project 2 has entry id 50 and child
                // group 0 holds id 50 at position 3, the entry ends with groupIndex 0, itemIndex
                // 3, still checked. Only ids first seen here take defaultChecked.
                entry = entries.get(entryId);
                if (entry == null) {
                    entry = new SelectionEntry(defaultChecked);
                    entries.put(entryId, entry);
                }
                entry.groupIndex = i;
                entry.itemIndex = i2;
            }
        }
    }

    /**
     * Holds the per-item selection state. The index fields are public and are written directly by
     * buildEntries.
     */
    public static class SelectionEntry
    {
        public boolean checked;
        /**
         * -1 means the item has no position in that kind of group. buildEntries overwrites the
         * value only for groups that hold the item.
         */
        public int memoIndex = -1;
        public int taskIndex = -1;
        public int groupIndex = -1;
        public int itemIndex = -1;
        public SelectionEntry(boolean checked, int taskIndex)
        {
            this.checked = checked;
            this.taskIndex = taskIndex;
        }
        public SelectionEntry(boolean checked) {
            this.checked = checked;
        }
    }
}
