/*
 * Shows a read-only list of restore changes held in a SelectionState, with every group expanded.
 * The inner adapter lays groups out in three bands in a row: memo-group entries, then task-group
 * entries, then project-group entries. A group position is therefore an offset into one of those
 * lists. Only task-band groups have children: an optional project from getTaskProjects() in child
 * slot 0, followed by the items of the child group at the same index. With no state set every
 * count is zero and the list is empty, and checkboxes are drawn ticked and disabled.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import co.selrinex.android.R;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.core.ops.SelectionState;
import co.selrinex.android.preferences.AppPreferences;

import java.util.List;

public class ExpandableListViewForRestore extends ExpandableListView {

    /**
     * Created by initAdapter, which every constructor calls, so it is non-null once construction
     * returns.
     */
    private RestoreListAdapter adapter;

    /**
     * Null until a state is supplied; the adapter's counters treat null as zero entries.
     */
    private SelectionState restorationChanges = null;

    public ExpandableListViewForRestore(Context context) {
        super(context);
        initAdapter();
    }

    public SelectionState getRestorationChanges() {
        return restorationChanges;
    }

    /**
     * Replaces the state, rebuilds the list and expands every group of the new state.
     */
    public void setAdvancedItemDataCollectionRestorationChanges(SelectionState restorationChanges) {
        this.restorationChanges = restorationChanges;
        // The adapter reads restorationChanges live rather than caching it, so notifying here
        // makes the list rebuild from the new state before the groups are expanded.
        adapter.notifyDataSetChanged();
        int groupCount = adapter.getGroupCount();
        // Memo and project groups are expanded too even though they have zero children;
        // getGroupView hides their indicator.
        for(int i = 0; i < groupCount; i ++) {
            expandGroup(i);
        }
    }

    private void initAdapter() {
        adapter = new RestoreListAdapter();
        setAdapter(adapter);
    }

    public ExpandableListViewForRestore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    public ExpandableListViewForRestore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAdapter();
    }

    private class RestoreListAdapter extends BaseExpandableListAdapter {
        /**
         * Size of the leading (memo) band: the number of group positions before the task band
         * starts, or 0 when the state or the list is null.
         */
        private int countLeadingItems() {
            int size = 0;
            if(restorationChanges != null) {
                List memoGroup = restorationChanges.getMemoGroup();
                if(memoGroup != null) {
                    size = memoGroup.size();
                }
            }
            return size;
        }

        /**
         * Size of the trailing (project) band, placed after the memo and task bands; 0 when the
         * state or the list is null.
         */
        private int countTrailingItems() {
            int size = 0;
            if(restorationChanges != null) {
                List projectGroup = restorationChanges.getProjectGroup();
                if(projectGroup != null) {
                    size = projectGroup.size();
                }
            }
            return size;
        }

        /**
         * Size of the middle (task) band, the only band whose groups have children; 0 when the
         * state or the list is null.
         */
        private int countSelectedItems() {
            int size = 0;
            if(restorationChanges != null) {
                List taskGroup = restorationChanges.getTaskGroup();
                if(taskGroup != null) {
                    size = taskGroup.size();
                }
            }
            return size;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object result = null;
            int leadingItems = countLeadingItems();
            int selectedItems = countSelectedItems();
            // Only groups in the middle (task-group) band have children. Any other position
            // returns null.
            if((groupPosition >= leadingItems) && ((groupPosition - leadingItems) < selectedItems)) {
                groupPosition -= leadingItems;
                BasicProjectData project = null;
                // The task projects and child groups use the same offset as the task group, so they
                // must be at least as long. Example: with 2 leading groups, position 3 reads index
                // 1.
                List<BasicProjectData> taskProjects = restorationChanges.getTaskProjects();
                if(taskProjects != null) {
                    project = taskProjects.get(groupPosition);
                    // A null project entry means there is no project row, so child 0 falls through
                    // to the first item of the child group.
                    if((project != null) && (childPosition == 0)) {
                        result = project;
                    }
                }
                if(result == null) {
                    // The project, when present, occupies the first child slot
                    if(project != null) {
                        // Example: when a project is present, child position 2 reads item index 1
                        // of the child group.
                        childPosition -= 1;
                    }
                    ItemList childGroupCollection = (ItemList) restorationChanges.getChildGroups().get(groupPosition);
                    if(childGroupCollection != null) {
                        result = childGroupCollection.get(childPosition);
                    }
                }
            }
            return result;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is the child's entry id, so the position must be one that getChild maps to an
            // object, that is, within getChildrenCount.
            AdvancedItemDataBasic child = (AdvancedItemDataBasic) getChild(groupPosition, childPosition);
            long id = child.getEntryId();
            return id;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A recycled view keeps its checkbox setup, so the checkbox is configured only when a
            // row is first inflated.
            AdvancedItemLayout2 advancedItemLayout = (AdvancedItemLayout2) convertView;
            if(advancedItemLayout == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.advanced_item_view_layout2, parent, false);
                advancedItemLayout = (AdvancedItemLayout2) convertView;
                CheckBox chk = advancedItemLayout.getCheckBox();
                chk.setChecked(true);
                chk.setEnabled(false);
            }
            AdvancedItemDataBasic child = (AdvancedItemDataBasic) getChild(groupPosition, childPosition);

            advancedItemLayout.bind(child, false, AppPreferences.getInstance().getPrioritySchema());

            // Project rows (BasicProjectData) show the checkbox. Other children show the
            // dependency-removal image instead.
            if(child instanceof BasicProjectData) {
                advancedItemLayout.setCheckboxVisibility(true);
                advancedItemLayout.setDependencyRemovalImageVisibility(false);
            } else {
                advancedItemLayout.setCheckboxVisibility(false);
                advancedItemLayout.setDependencyRemovalImageVisibility(true);
            }

            // Children are indented, while getGroupView turns the indent off for group rows.
            advancedItemLayout.setIndent(true);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            int selectedItems = countSelectedItems();
            int leadingItems = countLeadingItems();
            // One for a non-null project at this offset, plus the size of the matching child group.
            // For example, a project plus 3 items gives 4. Unlike getTaskProjects(), getChildGroups() is
            // not null-checked.
            if((groupPosition >= leadingItems) && (groupPosition < (selectedItems + leadingItems))) {
                if(restorationChanges != null) {
                    List<BasicProjectData> taskProjects = restorationChanges.getTaskProjects();
                    if(taskProjects != null) {
                        BasicProjectData project = taskProjects.get(groupPosition - leadingItems);
                        if(project != null) {
                            count ++;
                        }
                    }
                    ItemList childGroup = (ItemList) restorationChanges.getChildGroups().get(groupPosition - leadingItems);
                    if(childGroup != null) {
                        count += childGroup.size();
                    }
                }
            }
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            Object result = null;
            int leadingItems = countLeadingItems();
            int selectedItems = countSelectedItems();
            // Example with 2 memo, 3 task and 1 project entries: positions 0–1 are memo, 2–4
            // are task indices 0–2, and 5 is project index 0 (5 - 3 - 2). Only positions from 0 to
            // below getGroupCount() map to an entry.
            if(groupPosition < leadingItems) {
                result = restorationChanges.getMemoGroup().get(groupPosition);
            } else if(groupPosition >= (leadingItems + selectedItems)) {
                result = restorationChanges.getProjectGroup().get(groupPosition - selectedItems - leadingItems);
            } else {
                result = restorationChanges.getTaskGroup().get(groupPosition - leadingItems);
            }
            return result;
        }

        @Override
        public int getGroupCount() {
            // Example: 2 memo, 3 task and 1 project entries give 6 groups.
            return countLeadingItems() + countSelectedItems() + countTrailingItems();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Like children, groups are identified by their entry id, but hasStableIds returns
            // false, so the list does not rely on these ids across data changes.
            BasicItemData group = (BasicItemData)getGroup(groupPosition);
            long id = group.getEntryId();
            return id;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            AdvancedItemLayout2 advancedItemLayout2 = (AdvancedItemLayout2) convertView;
            if(advancedItemLayout2 == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.advanced_item_view_layout2, parent, false);
                advancedItemLayout2 = (AdvancedItemLayout2) convertView;
                CheckBox chk = advancedItemLayout2.getCheckBox();
                chk.setChecked(true);
                chk.setEnabled(false);
                // Keeping the checkbox unfocusable lets the row itself take focus and clicks.
                chk.setFocusable(false);
            }
            advancedItemLayout2.setIndent(false);
            advancedItemLayout2.bind((BasicItemData)getGroup(groupPosition), false, AppPreferences.getInstance().getPrioritySchema());
            ImageView groupIndicator = advancedItemLayout2.getGroupIndicator();
            // INVISIBLE rather than GONE keeps the indicator's space, so rows with and without
            // children stay aligned.
            if(getChildrenCount(groupPosition) == 0) {
                groupIndicator.setVisibility(View.INVISIBLE);
            } else {
                groupIndicator.setVisibility(View.VISIBLE);
            }
            // The icon follows the expanded state the list passes in.
            int resource = isExpanded ? R.drawable.ic_collapse_small_holo_light : R.drawable.ic_expand_small_holo_light;
            groupIndicator.setImageResource(resource);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child reports itself selectable, whatever its position.
            return true;
        }
     }

}
