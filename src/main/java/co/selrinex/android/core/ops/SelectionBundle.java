/*
 * Packs the ids of a selection into a Parcelable so that it can travel through an Android Parcel.
 * The constructor that takes a SelectionState walks four sources in turn: the memo, task and
 * project groups, then the task projects. For each item it pulls the item id, extended id and
 * entry id from the item's row fields, and it gathers any schedule as a ReminderItem attachment.
 * writeToParcel and the Parcel constructor move thirteen values in one fixed order, so the two
 * must change together. The getters return the stored collections themselves, and collectAllIds
 * merges every entry id into one caller-supplied list.
 */
package co.selrinex.android.core.ops;

import android.os.Parcel;
import android.os.Parcelable;

import co.selrinex.android.data.query.ExtendedItemQuery;
import co.selrinex.android.data.query.MemoQuery;
import co.selrinex.android.model.AdvancedItemDataCommon;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.util.CollectionConverters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class SelectionBundle implements Parcelable
{
    /**
     * Android finds the creator through a public static field named CREATOR, so renaming or
     * removing this field breaks unparcelling of the bundle.
     */
    public static final Creator<SelectionBundle> CREATOR = new SelectionBundleCreator();

    private List<Long> memoIds = null;
    private List<Long> memoEntryIds = null;
    private List<Long> taskIds = null;
    private List<Long> taskExtendedIds = null;
    private List<Long> taskEntryIds = null;
    /**
     * Lists that share a prefix are filled in the same pass, so index k in projectIds,
     * projectExtendedIds and projectEntryIds comes from the same project. Each of these lists
     * stays null when its source group is null or empty.
     */
    private List<Long> projectIds = null;
    private List<Long> projectExtendedIds = null;
    private List<Long> projectEntryIds = null;
    /**
     * These sets come from the task projects. Because a set drops duplicates, the three sets do
     * not keep the index alignment that the lists keep, and they can differ in size.
     */
    private HashSet<Long> projectIdSet = null;
    private HashSet<Long> projectExtendedIdSet = null;
    private HashSet<Long> projectEntryIdSet = null;
    /**
     * Holds the same list object that SelectionState.getItemIds returned, not a copy, so later
     * changes to that list show up here until the bundle is parcelled.
     */
    private List<Long> selectedIds = null;
    /**
     * Holds the schedules found on task and project rows, in the order the items were visited.
     */
    private ArrayList<ReminderItem> attachments = null;

    /**
     * Reads the values in exactly the order that writeToParcel writes them. A list written as null
     * by writeList comes back as null from readArrayList, so the fields that were empty when the
     * bundle was built stay null after a round trip.
     */
    public SelectionBundle(Parcel in) {
        memoIds = in.readArrayList(Long.class.getClassLoader());
        memoEntryIds = in.readArrayList(Long.class.getClassLoader());
        taskIds = in.readArrayList(Long.class.getClassLoader());
        taskExtendedIds = in.readArrayList(Long.class.getClassLoader());
        taskEntryIds = in.readArrayList(Long.class.getClassLoader());
        projectIds = in.readArrayList(Long.class.getClassLoader());
        projectExtendedIds = in.readArrayList(Long.class.getClassLoader());
        projectEntryIds = in.readArrayList(Long.class.getClassLoader());
        projectIdSet = readIdSet(in);
        projectExtendedIdSet = readIdSet(in);
        projectEntryIdSet = readIdSet(in);
        selectedIds = in.readArrayList(Long.class.getClassLoader());
        attachments = in.readArrayList(ReminderItem.class.getClassLoader());
    }

    private HashSet<Long> readIdSet(Parcel in) {
        // Turns the long array that writeIdSet stored back into a HashSet, using the same
        // converter pair in reverse.
        return CollectionConverters.longArrayToHashSet(in.createLongArray());
    }

    public HashSet<Long> getProjectIdSet() {
        return projectIdSet;
    }

    public HashSet<Long> getProjectExtendedIdSet() {
        return projectExtendedIdSet;
    }

    public List<Long> getMemoIds() {
        return memoIds;
    }

    public List<Long> getProjectIds() {
        return projectIds;
    }

    public List<Long> getProjectExtendedIds() {
        return projectExtendedIds;
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public List<Long> getTaskExtendedIds() {
        return taskExtendedIds;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeList(memoIds);
        out.writeList(memoEntryIds);
        out.writeList(taskIds);
        out.writeList(taskExtendedIds);
        out.writeList(taskEntryIds);
        out.writeList(projectIds);
        out.writeList(projectExtendedIds);
        out.writeList(projectEntryIds);
        writeIdSet(out, projectIdSet);
        writeIdSet(out, projectExtendedIdSet);
        writeIdSet(out, projectEntryIdSet);
        out.writeList(selectedIds);
        out.writeList(attachments);
    }

    private void writeIdSet(Parcel out, HashSet<Long> idSet) {
        out.writeLongArray(CollectionConverters.hashSetToLongArray(idSet));
    }

    /**
     * Walks the items and skips nulls. For each item it appends the item id, extended id and entry
     * id to the three target collections, so with lists the three stay index-aligned. The cast
     * requires the row fields to be ExtendedItemQuery.RowFields; any other type throws
     * ClassCastException. attachments must already exist when this runs.
     */
    private <T extends AdvancedItemDataCommon> void  fillTaskFields(Collection<T> tasks,
                                                            Collection<Long> itemIds,
                                                            Collection<Long> extendedIds,
                                                            Collection<Long> entryIds)
    {
        ExtendedItemQuery.RowFields fields;
        for (AdvancedItemDataCommon task: tasks) {
            if (task != null) {
                fields = (ExtendedItemQuery.RowFields) task.getRowFields();
                itemIds.add(fields.itemId);
                extendedIds.add(fields.extendedId);
                entryIds.add(task.getEntryId());

                // A schedule is added only when one is present, so the attachment count can be
                // lower than the item count. For example, three tasks with one schedule among them
                // add one attachment.
                if (fields.schedule != null)
                    attachments.add(fields.schedule);
            }
        }
    }

    /**
     * Skips no null items, so a null memo throws NullPointerException. The entry id goes into
     * entryIds, aligned with itemIds.
     */
    private void fillMemoFields(Collection<BasicMemoData> memos,
                                  Collection<Long> itemIds, Collection<Long> entryIds)
    {
        for (BasicMemoData memo: memos) {
            itemIds.add(((MemoQuery.MemoRowFields)memo.getRowFields()).itemId);
            entryIds.add(memo.getEntryId());
        }
    }

    public ArrayList<ReminderItem> getAttachments() {
        return attachments;
    }

    /**
     * Appends to allItemsIds without clearing it first. The order is memo entries, task entries,
     * project entries, then the task-project set. Any list that stayed null is skipped.
     */
    public void collectAllIds(List<Long> allItemsIds)
    {
        if (memoEntryIds != null)
            allItemsIds.addAll(memoEntryIds);
        if (taskEntryIds != null)
            allItemsIds.addAll(taskEntryIds);
        if (projectEntryIds != null)
            allItemsIds.addAll(projectEntryIds);
        // The set is iterated in HashSet order, not insertion order. An entry id that is both in
        // projectEntryIds and in this set is appended twice.
        if (projectEntryIdSet != null)
            allItemsIds.addAll(projectEntryIdSet);
    }

	public SelectionBundle(SelectionState mSelections) {

        // Created before any fill call because fillTaskFields adds schedules to it. Without this,
        // the first task that has a schedule would throw NullPointerException.
        attachments = new ArrayList<>();

        selectedIds = mSelections.getItemIds();

		ItemList<BasicMemoData> memos = mSelections.getMemoGroup();
		// A null or empty memo group leaves both memo lists null rather than empty. Readers of
		// these fields must therefore check for null.
		if (memos != null && memos.size() > 0) {
			memoIds = new ArrayList<Long>();
			memoEntryIds = new ArrayList<Long>();
			fillMemoFields(memos, memoIds, memoEntryIds);
		}

		ItemList<BasicTaskData> tasks = mSelections.getTaskGroup();
		if (tasks != null && tasks.size() > 0) {
			taskIds = new ArrayList<Long>();
			taskExtendedIds = new ArrayList<Long>();
            taskEntryIds = new ArrayList<Long>();
			fillTaskFields(
					tasks,
					taskIds,
					taskExtendedIds,
                    taskEntryIds
            );
		}

		ItemList<BasicProjectData> listItems = mSelections.getProjectGroup();
		if (listItems != null && listItems.size() > 0)
        {
            projectIds = new ArrayList<Long>();
            projectExtendedIds = new ArrayList<Long>();
            projectEntryIds = new ArrayList<Long>();
            // Project items go through the same filler as tasks. Their row fields must therefore
            // also be ExtendedItemQuery.RowFields.
            fillTaskFields(
                    listItems,
                    projectIds,
                    projectExtendedIds,
                    projectEntryIds);
        }

		List<BasicProjectData> additionalTaskItems = mSelections.getTaskProjects();
		if (additionalTaskItems != null && additionalTaskItems.size() > 0)
        {
            // Process only if there is at least one non-null item
            boolean shouldProcess = false;
            for (int i = 0, size = additionalTaskItems.size(); i < size; ++i)  {
                if (additionalTaskItems.get(i) != null)
                {
                    shouldProcess = true;
                    break;
                }
            }

            if (shouldProcess)
            {
                // Sets are used here rather than lists. For example, two task entries that point
                // at the same project add its ids once, so each set has size 1.
                projectIdSet = new HashSet<>();
                projectExtendedIdSet = new HashSet<>();
                projectEntryIdSet = new HashSet<>();
                fillTaskFields(additionalTaskItems,
                        projectIdSet,
                        projectExtendedIdSet,
                        projectEntryIdSet);
            }
        }
	}

    @Override
    public int describeContents() {
        // Returns 0 because the bundle holds only ids and reminder items, with no file descriptors
        // to mark.
        return 0;
    }
}
