/*
 * Supplies the hooks of the generic item list layout for advanced items. createItemView inflates
 * one AdvancedItemLayout, bindItem shows an item in it with the current priority schema, and
 * createOverflowView builds a 16sp secondary-colour text saying there are more items.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.selrinex.android.R;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.model.AdvancedItemDataBasic;

public class AdvancedItemsRowLayout extends ItemListLayout<AdvancedItemDataBasic> {

    /**
     * Starts as the three-value schema until setAdvancedItemsPrioritySchema replaces it. bindItem
     * reads it at bind time, so only items bound after the call use the new schema.
     */
    private PrioritySchema prioritySchema =  PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES;

    public AdvancedItemsRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdvancedItemsPrioritySchema(PrioritySchema prioritySchema) {
        this.prioritySchema = prioritySchema;
    }

    @Override
    protected  View createItemView(LayoutInflater inflater) {
        // Inflated with attachToRoot false, so the view takes this layout's params but is not
        // added here.
        return (AdvancedItemLayout)inflater.inflate(R.layout.advanced_item_view_layout, this, false);
    }

    @Override
    protected void bindItem(AdvancedItemDataBasic item, View itemView) {
        AdvancedItemLayout advancedItemLayout =  (AdvancedItemLayout)itemView;
        advancedItemLayout.bind(item, prioritySchema);
    }

    @Override
    protected View createOverflowView(LayoutInflater inflater) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(R.string.more_items_in_items_card);
        textView.setTextColor(getResources().getColor(R.color.secondary_text));

        return textView;
    }
}
