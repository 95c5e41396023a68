/*
 * Adds a priority flag, a reminder-state icon and completed, archived and not-doable markers to
 * the described-item binding. The item is cast to AdvancedItemDataBasic and
 * AdvancedItemDataCommon, and the adapter to PrioritizedAdapter for the priority schema.
 * Completion takes precedence: a completed item shows only the completed mark, while the archived
 * and not-doable markers stay hidden. Each indicator's visibility is set on every bind, so a
 * recycled holder never keeps an icon from its previous item.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import co.selrinex.android.R;
import co.selrinex.android.core.Priority;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.AdvancedItemDataCommon;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.ui.PriorityFlagDrawables;
import co.selrinex.android.ui.selection2.PositionListener;

public abstract class TaskItemViewHolder extends DescribedItemViewHolder {

    /**
     * Fixed at construction. It selects which priority this holder displays.
     */
    private boolean showPrimaryPriority;

    private ImageView priorityImageView = null;
    private ImageView reminderStateImageView = null;
    private ImageView notDoableImageView = null;
    private ImageView completedImageView = null;

    public TaskItemViewHolder(SelectionAdapter adapter, PositionListener listener, View itemView, boolean showPrimaryPriority, int tagColor) {
        super(adapter, listener, itemView, tagColor);
        this.showPrimaryPriority = showPrimaryPriority;
        priorityImageView = (ImageView)itemView.findViewById(R.id.item_priority_image_view);
        reminderStateImageView = (ImageView)itemView.findViewById(R.id.item_reminder_state_image_view);
        notDoableImageView = (ImageView)itemView.findViewById(R.id.item_not_doable_image_view);
        completedImageView = (ImageView)itemView.findViewById(R.id.item_completed_image_view);
    }

    @Override
    public void bind(final BasicItemData itemData, final ItemList itemList) {
        super.bind(itemData, itemList);
        final AdvancedItemDataBasic advancedItemData = (AdvancedItemDataBasic)itemData;
        // With showPrimaryPriority the primary priority is shown, else the secondary one; the flag is also
        // passed on to pick the flag icon.
        final Priority priority = showPrimaryPriority ? advancedItemData.getPrimaryPriority() : advancedItemData.getSecondaryPriority();
        int priorityImageResId = PriorityFlagDrawables.getPriorityFlagIcon(((PrioritizedAdapter)adapter).getPrioritySchema(), showPrimaryPriority, priority, true);
        priorityImageView.setImageResource(priorityImageResId);
        final AdvancedItemDataBasic.ReminderState reminderState = advancedItemData.getReminderState();
        int reminderStateImageVisibility = View.VISIBLE;
        // The three active states each supply a drawable, and REMINDER_STATE_OTHER hides the icon.
        int reminderStateImageResId = -1;
        // reminderState must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (reminderState) {
            case REMINDER_STATE_NOTIFICATION_PENDING:
                reminderStateImageResId = R.drawable.ic_active_reminder_small;
                break;
            case REMINDER_STATE_INSTANCE_SNOOZED:
                reminderStateImageResId = R.drawable.ic_snooze_16dp;
                break;
            case REMINDER_STATE_INSTANCE_FUTURE:
                reminderStateImageResId = R.drawable.ic_future_reminder;
                break;
            case REMINDER_STATE_OTHER:
                reminderStateImageVisibility = View.GONE;
                break;
            default:
                break;
        }
        // Visibility is set in both branches, because a recycled holder may still show a previous
        // item's reminder icon.
        if (reminderStateImageVisibility == View.VISIBLE) {
            reminderStateImageView.setImageResource(reminderStateImageResId);
            reminderStateImageView.setVisibility(View.VISIBLE);
        } else {
            reminderStateImageView.setVisibility(View.GONE);
        }
        final AdvancedItemDataCommon advancedItemDataCommon = ((AdvancedItemDataCommon)itemData);
        final boolean completed = advancedItemDataCommon.isCompleted();
        final int completedVisibility = (completed) ? View.VISIBLE : View.GONE;
        completedImageView.setVisibility(completedVisibility);
        // Example: an item that is completed and archived shows only the completed icon, while an
        // open archived item shows the archived one.
        final int archivedVisibility =
                (!completed && itemData.isArchived()) ? View.VISIBLE : View.GONE;
        archivedImageView.setVisibility(archivedVisibility);
        // For a completed item the marker is GONE whatever isDoable returns. For an open item it
        // shows only when the item is not doable.
        final int notDoableVisibility =
                (!completed ? !advancedItemDataCommon.isDoable() : false) ? View.VISIBLE : View.GONE;
        notDoableImageView.setVisibility(notDoableVisibility);
    }
}
