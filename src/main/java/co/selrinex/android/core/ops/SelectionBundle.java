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

/**
 * Flattens a SelectionState into id lists that can cross a Parcel. Each list stays null when its
 * source group is null or empty, and getters return the internal collections.
 */
public class SelectionBundle implements Parcelable
{
    public static final Creator<SelectionBundle> CREATOR = new SelectionBundleCreator();

    private List<Long> projectIds = null;
    private List<Long> projectSortKeys = null;
    private List<Long> memoIds = null;
    private List<Long> memoSortKeys = null;
    private List<Long> memoParentIds = null;
    private List<Long> taskIds = null;
    private List<Long> taskSortKeys = null;
    private List<Long> taskParentIds = null;
    private HashSet<Long> taskIdSet = null;
    private HashSet<Long> taskSortKeySet = null;
    private HashSet<Long> taskParentIdSet = null;
    private List<Long> selectedIds = null;
    private ArrayList<ReminderItem> attachments = null;

    /**
     * Must read in exactly the order writeToParcel writes: eight lists, three sets, the selected
     * ids, then the attachments. Changing one side alone shifts every later read.
     */
    public SelectionBundle(Parcel in) {
        projectIds = in.readArrayList(Long.class.getClassLoader());
        projectSortKeys = in.readArrayList(Long.class.getClassLoader());
        memoIds = in.readArrayList(Long.class.getClassLoader());
        memoSortKeys = in.readArrayList(Long.class.getClassLoader());
        memoParentIds = in.readArrayList(Long.class.getClassLoader());
        taskIds = in.readArrayList(Long.class.getClassLoader());
        taskSortKeys = in.readArrayList(Long.class.getClassLoader());
        taskParentIds = in.readArrayList(Long.class.getClassLoader());
        taskIdSet = readIdSet(in);
        taskSortKeySet = readIdSet(in);
        taskParentIdSet = readIdSet(in);
        selectedIds = in.readArrayList(Long.class.getClassLoader());
        attachments = in.readArrayList(ReminderItem.class.getClassLoader());
    }

    /**
     * Sets travel as long arrays, so their order is lost on the way back.
     */
    private HashSet<Long> readIdSet(Parcel in) {
        return CollectionConverters.longArrayToHashSet(in.createLongArray());
    }

    public HashSet<Long> getTaskIdSet() {
        return taskIdSet;
    }

    public HashSet<Long> getTaskSortKeySet() {
        return taskSortKeySet;
    }

    public List<Long> getProjectIds() {
        return projectIds;
    }

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public List<Long> getTaskSortKeys() {
        return taskSortKeys;
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    public List<Long> getMemoIds() {
        return memoIds;
    }

    public List<Long> getMemoSortKeys() {
        return memoSortKeys;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeList(projectIds);
        out.writeList(projectSortKeys);
        out.writeList(memoIds);
        out.writeList(memoSortKeys);
        out.writeList(memoParentIds);
        out.writeList(taskIds);
        out.writeList(taskSortKeys);
        out.writeList(taskParentIds);
        writeIdSet(out, taskIdSet);
        writeIdSet(out, taskSortKeySet);
        writeIdSet(out, taskParentIdSet);
        out.writeList(selectedIds);
        out.writeList(attachments);
    }

    /**
     * Parcel has no set writer, so each set goes out as a long array that readIdSet turns back
     * into a set.
     */
    private void writeIdSet(Parcel out, HashSet<Long> idSet) {
        out.writeLongArray(CollectionConverters.hashSetToLongArray(idSet));
    }

    /**
     * For each non-null item, adds its row itemId, its extendedId and its entry id, so the three
     * lists stay aligned by position. Row fields of any other type throw ClassCastException. A
     * non-null schedule is appended to attachments, which must already exist.
     */
    private <T extends AdvancedItemDataCommon> void  fillTaskFields(Collection<T> tasks,
                                                            Collection<Long> itemIds,
                                                            Collection<Long> taskSortKeys,
                                                            Collection<Long> taskParentIds)
    {
        ExtendedItemQuery.RowFields fields;
        for (AdvancedItemDataCommon task: tasks) {
            if (task != null) {
                fields = (ExtendedItemQuery.RowFields) task.getRowFields();
                itemIds.add(fields.itemId);
                taskSortKeys.add(fields.extendedId);
                taskParentIds.add(task.getEntryId());

                if (fields.schedule != null)
                    attachments.add(fields.schedule);
            }
        }
    }

    /**
     * Skips no null items, so a null project throws NullPointerException. The entry id goes into
     * sortKeys, aligned with itemIds.
     */
    private void fillProjectFields(Collection<BasicMemoData> projects,
                                  Collection<Long> itemIds, Collection<Long> sortKeys)
    {
        for (BasicMemoData project: projects) {
            itemIds.add(((MemoQuery.MemoRowFields)project.getRowFields()).itemId);
            sortKeys.add(project.getEntryId());
        }
    }

    public ArrayList<ReminderItem> getAttachments() {
        return attachments;
    }

    /**
     * Appends every collected entry id, skipping null parts. Duplicates across the parts are kept.
     */
    public void collectAllIds(List<Long> allItemsIds)
    {
        if (projectSortKeys != null)
            allItemsIds.addAll(projectSortKeys);
        if (memoParentIds != null)
            allItemsIds.addAll(memoParentIds);
        if (taskParentIds != null)
            allItemsIds.addAll(taskParentIds);
        if (taskParentIdSet != null)
            allItemsIds.addAll(taskParentIdSet);
    }

	public SelectionBundle(SelectionState mSelections) {

        // Created first because fillTaskFields appends schedules to it.
        attachments = new ArrayList<>();

        // Keeps the state's own list rather than a copy.
        selectedIds = mSelections.getItemIds();

		ItemList<BasicMemoData> projects = mSelections.getProjectGroup();
		if (projects != null && projects.size() > 0) {
			projectIds = new ArrayList<Long>();
			projectSortKeys = new ArrayList<Long>();
			fillProjectFields(projects, projectIds, projectSortKeys);
		}

		ItemList<BasicTaskData> tasks = mSelections.getMemoGroup();
		if (tasks != null && tasks.size() > 0) {
			memoIds = new ArrayList<Long>();
			memoSortKeys = new ArrayList<Long>();
            memoParentIds = new ArrayList<Long>();
			fillTaskFields(
					tasks,
					memoIds,
					memoSortKeys,
                    memoParentIds
            );
		}

		ItemList<BasicProjectData> listItems = mSelections.getTaskGroup();
		if (listItems != null && listItems.size() > 0)
        {
            taskIds = new ArrayList<Long>();
            taskSortKeys = new ArrayList<Long>();
            taskParentIds = new ArrayList<Long>();
            fillTaskFields(
                    listItems,
                    taskIds,
                    taskSortKeys,
                    taskParentIds);
        }

		// The results go into sets, so duplicate ids collapse and the three sets no longer line up
		// by position. If every item is null, the sets stay null.
		List<BasicProjectData> additionalTaskItems = mSelections.getTaskList();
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
                taskIdSet = new HashSet<>();
                taskSortKeySet = new HashSet<>();
                taskParentIdSet = new HashSet<>();
                fillTaskFields(additionalTaskItems,
                        taskIdSet,
                        taskSortKeySet,
                        taskParentIdSet);
            }
        }
	}

    @Override
    public int describeContents() {
        return 0;
    }
}
