package co.selrinex.android.core.ops;

import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the selection that SelectionBundle reads. Every field except childGroups starts null and
 * stays null until its setter runs. Getters return the stored lists themselves, so a caller's
 * changes show up here.
 */
public class SelectionState
{
    private ItemList<BasicTaskData> taskGroup = null;
    private ItemList<BasicProjectData> projectGroup = null;
    /**
     * Final and created empty, so getChildGroups never returns null and callers add groups to it
     * directly.
     */
    private final List<ItemList<BasicTaskData>> childGroups = new ArrayList<>();
    private ItemList<BasicMemoData> memoGroup = null;
    private List<Long> itemIds = null;
    private List<BasicProjectData> taskProjects = null;

    public void setMemoGroup(ItemList<BasicMemoData> memoGroup) {
        this.memoGroup = memoGroup;
    }

    public void setItemIds(List<Long> itemIds) {
        this.itemIds = itemIds;
    }

    public void setTaskGroup(ItemList<BasicTaskData> taskGroup) {
        this.taskGroup = taskGroup;
    }

    public ItemList<BasicMemoData> getMemoGroup() {
        return memoGroup;
    }

    public ItemList<BasicProjectData> getProjectGroup() {
        return projectGroup;
    }

    public ItemList<BasicTaskData> getTaskGroup() {
        return taskGroup;
    }

    public void setTaskProjects(List<BasicProjectData> taskProjects) {
        this.taskProjects = taskProjects;
    }

    public List<BasicProjectData> getTaskProjects() {
        return taskProjects;
    }

    public List<Long> getItemIds() {
        return itemIds;
    }

    public List<ItemList<BasicTaskData>> getChildGroups() {
        return childGroups;
    }

    public void setProjectGroup(ItemList<BasicProjectData> projectGroup) {
        this.projectGroup = projectGroup;
    }
}
