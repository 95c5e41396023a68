/*
 * Binds one entry of any item type into a row with a type colour bar, an optional priority flag, a
 * title, a checkbox, an indent spacer, a group indicator and a dependency removal icon.
 * onFinishInflate caches the child views, so bind and every setter need a view inflated from a
 * layout that has these ids. bind sets the flag, the title and the colour from the item, while the
 * setters toggle the checkbox, the indent and the removal icon on their own. Callers reach the
 * checkbox and the group indicator through the getters to attach their own handling.
 */
package co.selrinex.android.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.Priority;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.ui.PriorityFlagDrawables;

public class AdvancedItemLayout2 extends LinearLayout {

    private ImageView priorityImage = null;
    private ImageView groupIndicator = null;
    private ImageView dependencyRemovalImage = null;
    private TextView titleText = null;
    private CheckBox checkBox = null;
    private View specificColorBar = null;
    private View spaceHolder = null;

    public AdvancedItemLayout2(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        priorityImage = (ImageView)findViewById(R.id.advanced_item_priority_image_view);
        titleText = (TextView)findViewById(R.id.advanced_item_title_text_view);
        checkBox = (CheckBox)findViewById(R.id.advanced_item_check_box);
        specificColorBar = findViewById(R.id.specific_color_bar);
        spaceHolder = findViewById(R.id.space_holder);
        groupIndicator = (ImageView)findViewById(R.id.group_indicator);
        dependencyRemovalImage = (ImageView)findViewById(R.id.dependency_removal_image_view);
    }

    public void bind(BasicItemData item, boolean specificPriority, PrioritySchema prioritySchema) {

        // The type comes from the entry id and decides both the flag handling and the bar colour
        // below.
        ItemType itemType = ItemType.fromId(item.getEntryId());

        if(itemType == ItemType.MEMO) {
            // Memos have no priority. INVISIBLE hides the flag but keeps its space in the row.
            priorityImage.setVisibility(View.INVISIBLE);
        }
        else {
            // Every non-memo item must be an AdvancedItemDataBasic, and any other BasicItemData
            // here throws ClassCastException.
            AdvancedItemDataBasic aitem = (AdvancedItemDataBasic)item;

            // With specificPriority false the code starts from INVALID, so the primary priority
            // and the primary icon style are always used. With it true the secondary priority is
            // used unless it is INVALID.
            Priority priority = specificPriority ? aitem.getSecondaryPriority() : Priority.INVALID;
            boolean usePrimaryIcon = false;

            if (priority == Priority.INVALID) {
                priority = aitem.getPrimaryPriority();
                usePrimaryIcon = true;
            }

            int resourceId = PriorityFlagDrawables.getPriorityFlagIcon(prioritySchema, usePrimaryIcon, priority, true);
            priorityImage.setImageResource(resourceId);
            priorityImage.setVisibility(View.VISIBLE);
        }

        titleText.setText(item.getTitle());

        // The memo colour is the default, so any item type the switch does not list gets the memo
        // bar.
        int drawableId = R.color.memos_specific_color;

        switch(itemType) {
            case  TASK:
                drawableId = R.color.tasks_specific_color;
                break;
            case MEMO:
                drawableId = R.color.memos_specific_color;
                break;
            case PROJECT:
                drawableId = R.color.projects_specific_color;
                break;
        }

        specificColorBar.setBackgroundColor(getResources().getColor(drawableId));
    }

    /**
     * GONE rather than INVISIBLE, so a hidden checkbox frees its room in the row.
     */
    public void setCheckboxVisibility(boolean visible)
    {
        checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIndent(boolean indent)
    {
        spaceHolder.setVisibility(indent ? View.VISIBLE : View.GONE);
    }

    public void setDependencyRemovalImageVisibility(boolean visible) {
        dependencyRemovalImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public CheckBox getCheckBox()
    {
        return checkBox;
    }

    public ImageView getGroupIndicator() {
        return groupIndicator;
    }

    public AdvancedItemLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdvancedItemLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdvancedItemLayout2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
