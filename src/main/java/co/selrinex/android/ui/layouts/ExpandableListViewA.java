/*
 * Presents a SelectionIndex as an expandable list with a check box on each row and lets the user
 * toggle entries. The inner adapter maps flat group positions onto three lists held by the index:
 * memos come first, then tasks, then projects, and only project groups have children, taken from
 * the index's child group at the same project position. Both row kinds are bound by one method,
 * which sets each check box from the index entry for the item's id and attaches a fresh change
 * listener. setAdvancedItemDataCollectionTypeA must be called before rows can appear, and it
 * expands every group; collectSelectedIds reads the chosen ids back out through the index.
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

import co.selrinex.android.R;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.core.ops.SelectionIndex;
import co.selrinex.android.preferences.AppPreferences;

import java.util.List;

/**
 * Checkable list of the memos, tasks and projects of an operation, read from a SelectionIndex.
 * Groups are memos, then tasks, then projects; each project has the items of its child group as
 * children. In group mode (selection locked) the groups stay checked and only children toggle;
 * otherwise a project's check is copied to its children.
 */
public class ExpandableListViewA extends ExpandableListView {

    /**
     * Created during field initialisation, so it already exists when each constructor body passes
     * it to setAdapter.
     */
    final SelectionAdapter adapter = new SelectionAdapter();
    /**
     * While null, every count is 0, so the list shows no rows.
     */
    SelectionIndex selectionIndex = null;
    /**
     * Flips which rows can be toggled: group check boxes are enabled only when this is false,
     * child check boxes only when it is true.
     */
    boolean groupMode = false;

    public ExpandableListViewA(Context context) {
        super(context);
        setAdapter(adapter);
    }

    public ExpandableListViewA(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public ExpandableListViewA(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAdapter(adapter);
    }

    public void setSelectionLocked(boolean locked) {
        groupMode = locked;
        // Rebinds the visible rows so their check boxes take the new enabled state.
        adapter.notifyDataSetChanged();
    }

    public void setAdvancedItemDataCollectionTypeA(SelectionIndex selectionIndex) {
        this.selectionIndex = selectionIndex;
        adapter.notifyDataSetChanged();
        // Groups are expanded after the data change so that all project children are shown at
        // once.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }

    public void collectSelectedIds(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) {
        // With no index set, the lists passed in are left untouched.
        if (selectionIndex != null) {
            selectionIndex.collectIds(memoIds, taskIds, projectIds);
        }
    }

    /**
     * Treats a missing list as empty, so an index without one of the three groups still yields
     * valid counts.
     */
    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    class SelectionAdapter extends BaseExpandableListAdapter {
        private int countMemos() {
            return selectionIndex == null ? 0 : size(selectionIndex.getMemoGroup());
        }

        private int countTasks() {
            return selectionIndex == null ? 0 : size(selectionIndex.getTaskGroup());
        }

        private int countProjects() {
            return selectionIndex == null ? 0 : size(selectionIndex.getProjectGroup());
        }

        /** Index of the project for a group position, or -1 for a memo or task group. */
        private int projectIndex(int groupPosition) {
            // Subtracts the memo and task groups from the flat position: with 2 memos and 3 tasks,
            // group 6 gives project 1 and group 4 gives -1.
            int index = groupPosition - countMemos() - countTasks();
            return index < 0 ? -1 : index;
        }

        private ItemList<?> children(int groupPosition) {
            int index = projectIndex(groupPosition);
            List<? extends ItemList<?>> groups = selectionIndex.getChildGroups();
            // Returns null for memo and task groups and for a project past the end of the child
            // groups; getChildrenCount turns that null into 0 children.
            return (index < 0 || index >= groups.size()) ? null : groups.get(index);
        }

        @Override
        public int getGroupCount() {
            return countMemos() + countTasks() + countProjects();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Example with 2 memos and 3 tasks: position 1 is memo 1, position 3 is task 1,
            // position 5 is project 0.
            int memos = countMemos();
            int tasks = countTasks();
            if (groupPosition < memos) {
                return selectionIndex.getMemoGroup().get(groupPosition);
            } else if (groupPosition < memos + tasks) {
                return selectionIndex.getTaskGroup().get(groupPosition - memos);
            }
            return selectionIndex.getProjectGroup().get(groupPosition - memos - tasks);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return size(children(groupPosition));
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are the entry ids of the items; hasStableIds reports false, so
            // the list does not rely on them staying fixed between changes.
            return ((BasicItemData) getGroup(groupPosition)).getEntryId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return ((BasicItemData) getChild(groupPosition, childPosition)).getEntryId();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            AdvancedItemLayout2 row = bindRow((BasicItemData) getGroup(groupPosition), convertView, parent,
                    false, !groupMode);
            // The icon follows the expanded state; a group with no children keeps the indicator
            // INVISIBLE rather than GONE, so its row keeps the same layout as the others.
            int resource = isExpanded ? R.drawable.ic_collapse_small_holo_light : R.drawable.ic_expand_small_holo_light;
            row.getGroupIndicator().setImageResource(resource);
            row.getGroupIndicator().setVisibility(getChildrenCount(groupPosition) == 0 ? View.INVISIBLE : View.VISIBLE);
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            AdvancedItemLayout2 row = bindRow((BasicItemData) getChild(groupPosition, childPosition), convertView,
                    parent, true, groupMode);
            // Child rows never show an indicator, because children have no children of their own.
            row.getGroupIndicator().setVisibility(View.INVISIBLE);
            return row;
        }

        private AdvancedItemLayout2 bindRow(BasicItemData item, View convertView, ViewGroup parent, boolean indent,
                                            boolean enabled) {
            // A recycled row is cast to the same layout type, which holds because both group and
            // child rows are inflated from the same resource below.
            AdvancedItemLayout2 row = (AdvancedItemLayout2) convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = (AdvancedItemLayout2) inflater.inflate(R.layout.advanced_item_view_layout2, parent, false);
            }
            row.setIndent(indent);
            row.setDependencyRemovalImageVisibility(false);
            row.setCheckboxVisibility(true);
            row.bind(item, false, AppPreferences.getInstance().getPrioritySchema());
            CheckBox checkBox = row.getCheckBox();
            // The listener is detached while the state is set, so binding does not count as a tap.
            checkBox.setOnCheckedChangeListener(null);
            // A recycled row gets the id of its new item here, so the tag never carries the id of
            // an earlier binding.
            checkBox.setTag(item.getEntryId());
            SelectionIndex.SelectionEntry entry = selectionIndex.getEntry(item.getEntryId());
            // An item with no entry in the index is shown unchecked.
            checkBox.setChecked(entry != null && entry.checked);
            checkBox.setEnabled(enabled);
            // Keeps the check box from taking focus, so the list row itself still receives clicks
            // and expand or collapse taps.
            checkBox.setFocusable(false);
            // A new listener is made on each bind and holds the outer list view rather than the
            // adapter.
            checkBox.setOnCheckedChangeListener(new ExpandableCheckedListener(ExpandableListViewA.this));
            return row;
        }
    }
}
