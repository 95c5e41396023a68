package co.selrinex.android.ui.layouts;

import android.widget.CompoundButton;

import co.selrinex.android.core.ops.SelectionIndex;

class ExpandableCheckedListener
  implements CompoundButton.OnCheckedChangeListener
{
    final ExpandableListViewA listView;

    ExpandableCheckedListener(ExpandableListViewA expandableListView)
    {
        listView = expandableListView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The button tag must be a Long selection id. A tag of another type throws
        // ClassCastException, and a null tag throws on unboxing.
        Long selectionId = (Long) buttonView.getTag();
        SelectionIndex.SelectionEntry entry = listView.selectionIndex.getEntry(selectionId.longValue());

        // Unknown ids are ignored, and so is setting the state the entry already has.
        if (entry != null && entry.checked != isChecked) {
            boolean changed = false;
            entry.checked = isChecked;

            // Refreshes the list only when other rows may change. In group mode this means entries
            // with both task and item index set. Otherwise it means entries with no task and no
            // memo index, when setGroupChecked reports a positive count.
            if (listView.groupMode)
            {
                if ((entry.taskIndex != -1) && (entry.itemIndex != -1))
                {
                    changed = true;
                } 
            } 
            else if ((entry.taskIndex == -1) && (entry.memoIndex == -1))
            {
                if (listView.selectionIndex.setGroupChecked(entry.groupIndex, isChecked) > 0)
                {
                    changed = true;
                }
            }

            if (changed)
            {
                listView.adapter.notifyDataSetChanged();
            }
        }
    }
}
