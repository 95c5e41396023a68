package co.selrinex.android.core.ops;

import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the selection that SelectionBundle reads. Every field except memoGroups starts null and
 * stays null until its setter runs. Getters return the stored lists themselves, so a caller's
 * changes show up here.
 */
public class SelectionState
{
    private ItemList<BasicTaskData> memoGroup = null;
    private ItemList<BasicProjectData> taskGroup = null;
    /**
     * Final and created empty, so getMemoGroups never returns null and callers add groups to it
     * directly.
     */
    private final List<ItemList<BasicTaskData>> memoGroups = new ArrayList<>();
    private ItemList<BasicMemoData> projectGroup = null;
    private List<Long> itemIds = null;
    private List<BasicProjectData> taskList = null;

    public void setProjectGroup(ItemList<BasicMemoData> projectGroup) {
        this.projectGroup = projectGroup;
    }

    public void setItemIds(List<Long> itemIds) {
        this.itemIds = itemIds;
    }

    public void setMemoGroup(ItemList<BasicTaskData> memoGroup) {
        this.memoGroup = memoGroup;
    }

    public ItemList<BasicMemoData> getProjectGroup() {
        return projectGroup;
    }

    public ItemList<BasicProjectData> getTaskGroup() {
        return taskGroup;
    }

    public ItemList<BasicTaskData> getMemoGroup() {
        return memoGroup;
    }

    public void setTaskList(List<BasicProjectData> taskList) {
        this.taskList = taskList;
    }

    public List<BasicProjectData> getTaskList() {
        return taskList;
    }

    public List<Long> getItemIds() {
        return itemIds;
    }

    public List<ItemList<BasicTaskData>> getMemoGroups() {
        return memoGroups;
    }

    public void setTaskGroup(ItemList<BasicProjectData> taskGroup) {
        this.taskGroup = taskGroup;
    }
}
