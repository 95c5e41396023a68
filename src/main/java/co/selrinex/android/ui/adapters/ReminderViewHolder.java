/*
 * Binds the reminder details on top of the base title and attachment: the primary priority flag, a
 * not-doable marker and a relative remind date. The adapter must be a SelectableListAdapter,
 * because that is where the priority schema comes from. The item must be both an
 * AdvancedItemDataCommon and a ReminderData, or one of the casts in bind throws
 * ClassCastException.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.selrinex.android.R;
import co.selrinex.android.core.Priority;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.model.AdvancedItemDataCommon;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderData;
import co.selrinex.android.util.DateHelper;
import co.selrinex.android.ui.PriorityFlagDrawables;
import co.selrinex.android.ui.selection2.PositionListener;

public abstract class ReminderViewHolder extends ItemViewHolder {
    private ImageView priorityImageView = null;
    private ImageView notDoableImageView = null;
    private TextView remindDateTextView = null;

    public ReminderViewHolder(SelectionAdapter adapter, PositionListener listener, View itemView, int tagColor) {
        super(adapter, listener, itemView, tagColor);
        priorityImageView = (ImageView)itemView.findViewById(R.id.item_priority_image_view);
        notDoableImageView = (ImageView)itemView.findViewById(R.id.item_not_doable_image_view);
        remindDateTextView = (TextView)itemView.findViewById(R.id.remind_date_time_text_view);
    }

    @Override
    public void bind(BasicItemData item, ItemList itemList) {
        super.bind(item, itemList);
        final PrioritySchema schema = (((SelectableListAdapter)adapter).getPrioritySchema());
        final AdvancedItemDataCommon advancedItemData = (AdvancedItemDataCommon)item;
        // priority flag
        final Priority priority = advancedItemData.getPrimaryPriority();
        // The primary priority is always used here, with true passed for the primary flag.
        int priorityImageResId = PriorityFlagDrawables.getPriorityFlagIcon(schema, true, priority, true);
        priorityImageView.setImageResource(priorityImageResId);
        // not doable
        final int notDoableVisibility = (!advancedItemData.isDoable() ? View.VISIBLE : View.GONE);
        notDoableImageView.setVisibility(notDoableVisibility);
        // remind date
        final long remindDate = ((ReminderData)item).getRemindDate();
        // The remind date is formatted relative to now using the item view's context, then shown
        // as text.
        final String remindDateText = DateHelper.formatRelativeDate(itemView.getContext(), remindDate);
        remindDateTextView.setText(remindDateText);
    }
}
