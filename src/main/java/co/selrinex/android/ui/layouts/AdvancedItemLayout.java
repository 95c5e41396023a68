/*
 * Shows one advanced item as a rounded bar with a priority flag, a title and an optional state
 * icon. onFinishInflate looks up the child views once and keeps them in fields, so bind only works
 * on a view inflated from a layout that has those ids. bind picks the flag icon from the item's
 * priorities and the given schema, and shows the state icon only for archived items.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.selrinex.android.R;
import co.selrinex.android.core.Priority;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.ui.PriorityFlagDrawables;

public class AdvancedItemLayout extends RoundedBarLayout {

    private ImageView priorityImage = null;
    private TextView titleText = null;
    private ImageView stateImage = null;

    public AdvancedItemLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        priorityImage = (ImageView)findViewById(R.id.advanced_item_priority_image_view);
        titleText = (TextView)findViewById(R.id.advanced_item_title_text_view);
        stateImage = (ImageView)findViewById(R.id.advanced_item_state_image_view);
    }

    public void bind(AdvancedItemDataBasic item, PrioritySchema prioritySchema) {
        boolean usePrimaryIcon = false;

        // The secondary priority wins when it is set. INVALID marks it as unset, and then the
        // primary priority is shown with usePrimaryIcon true, so the primary icon style is
        // requested.
        Priority priority = item.getSecondaryPriority();
        if(priority == Priority.INVALID) {
            priority = item.getPrimaryPriority();
            usePrimaryIcon = true;
        }

        int resourceId = PriorityFlagDrawables.getPriorityFlagIcon(prioritySchema, usePrimaryIcon, priority, true);
        priorityImage.setImageResource(resourceId);

        titleText.setText(item.getTitle());

        // An archived item shows the completed icon when it is also completed and the archived
        // icon otherwise. Any other item hides the icon with GONE, so it takes no room.
        if(item.isArchived()) {
            stateImage.setVisibility(View.VISIBLE);
            if(item.isCompleted()) {
                stateImage.setImageResource(R.drawable.ic_completed);
            } else {
                stateImage.setImageResource(R.drawable.ic_archived);
            }
        } else {
            stateImage.setVisibility(View.GONE);
        }
    }


    public AdvancedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdvancedItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
