/*
 * Adapter for reminders with no footer. It turns each position into one of four view types from
 * the item kind, derived from the item id, and the layout type. It then maps each view type to a
 * row or box layout and to a memo or task holder class. It also finds positions by event id and
 * collects the event ids of chosen positions.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.model.ReminderData;
import co.selrinex.android.ui.selection2.PositionListener;

import java.util.ArrayList;
import java.util.List;

public class ReminderListAdapter extends SelectableListAdapter<ReminderData> {

    public ReminderListAdapter(final PositionListener positionListener, final LayoutType layoutType) {
        super(positionListener, layoutType);
    }

    @Override
    protected boolean hasFooter() {
        return false;
    }

    @Override
    protected ItemViewHolder createViewHolder(View itemView, int viewType) {
        // Types 1 and 3 (tasks, memos and unknown kinds) use MemoColoredViewHolder. Types 2 and 4
        // (projects) use TaskColoredViewHolder.
        switch (viewType) {
            case 1:
            case 3:
                return new MemoColoredViewHolder(this, displayOptions, itemView);
            case 2:
            case 4:
                return new TaskColoredViewHolder(this, displayOptions, itemView);
        }
        // Any view type other than 1 to 4 yields a null holder.
        return null;
    }

    /**
     * A linear scan that returns the first matching index. It returns -1 when items is null or no
     * reminder has this event id.
     */
    public int findPositionById(final long eventId) {
        if (items != null) {
            final int size = items.size();
            for (int i = 0; i < size; i++) {
                if (items.get(i).getEventId() == eventId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * View types: 1 task row, 2 project row, 3 task box, 4 project box. Memos use the task types.
     */
    @Override
    protected int getItemType(final int position) {
        // The stable item id serves as the source id. A value of -1 marks an invalid source, which
        // is handled after the switch.
        final long sourceId = getItemId(position);
        int itemType = 1;
        boolean isInvalidSource = false;
        if (sourceId == -1) {
            isInvalidSource = true;
        } else {
            // The kind is decoded from the id. For example, a PROJECT in a non-LIST layout gives
            // type 4, and a MEMO in LIST gives type 1.
            switch (ItemType.fromId(sourceId)) {
                case TASK:
                    if (layoutType == LayoutType.LIST) {
                        itemType = 1;
                    } else {
                        itemType = 3;
                    }
                    break;
                case MEMO:
                    if (layoutType == LayoutType.LIST) {
                        itemType = 1;
                    } else {
                        itemType = 3;
                    }
                    break;
                case PROJECT:
                    if (layoutType == LayoutType.LIST) {
                        itemType = 2;
                    } else {
                        itemType = 4;
                    }
                    break;
                default:
                    itemType = 1;
                    break;
            }
        }
        // An invalid source falls back to the task type for the current layout: 1 for LIST, else
        // 3.
        if (isInvalidSource) {
            if (layoutType == LayoutType.LIST) {
                return 1;
            }
            return 3;
        }
        return itemType;
    }

    /**
     * Ids come back in the iteration order of chosenPositions. Every chosen position must be a
     * valid index into items.
     */
    public List<Long> getSelectedIds() {
        final List<Long> result = new ArrayList<Long>();
        for (Integer position : chosenPositions) {
            ReminderData reminderData = items.get(position);
            result.add(reminderData.getEventId());
        }
        return result;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        // Stays 0 for any view type not listed below.
        int layoutResId = 0;
        switch (viewType) {
            // The box types and the row types each share one task layout, whatever the item kind.
            case 3:
            case 4:
                layoutResId = R.layout.recycler_view_item_reminder_task_box;
                break;
            case 1:
            case 2:
                layoutResId = R.layout.recycler_view_item_reminder_task_row;
                break;
        }
        return layoutResId;
    }
}
