/*
 * Backs a priority spinner with five icon and label pairs, highest first, and maps spinner
 * positions to Priority values and back. With the three-value schema every row index is shifted by
 * one, so only the middle three entries (high, normal, low) are shown; otherwise all five are
 * used. The schema is read from app preferences at construction and can be replaced with
 * setSchema. The icon set follows the primary or secondary theme through setPrimaryTheme; both
 * setters refresh the spinner.
 */
package co.selrinex.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.selrinex.android.R;
import co.selrinex.android.core.Priority;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.preferences.AppPreferences;

public class PrioritySpinnerAdapter extends BaseAdapter {
    @SuppressWarnings("unused")
    private final String className = PrioritySpinnerAdapter.class.getName();
    
    /**
     * Holds resource ids only; the text and image are resolved when a row view is built.
     */
    private static class PriorityItem {
        public PriorityItem(int iconResId, int labelResId) {
            this.iconResId = iconResId;
            this.labelResId = labelResId;
        }
        
        public int iconResId;
        public int labelResId;
    }
    
    /**
     * Index 0 is highest and index 4 lowest, matching the five-value positions of
     * getPriorityForPosition.
     */
    private PriorityItem[] priorityItems = new PriorityItem[5];
    private PrioritySchema schema;
    
    public PrioritySpinnerAdapter(boolean primaryTheme) {
        // getCount depends on the schema, so it is set before the items are built and the list is
        // first refreshed.
        schema = AppPreferences.getInstance().getPrioritySchema();
        populateItems(primaryTheme);
    }
    
    private void populateItems(boolean primaryTheme) {
        priorityItems[4] = new PriorityItem(primaryTheme ? R.drawable.ic_primary_priority_flag_lowest_medium : 
            R.drawable.ic_secondary_priority_flag_lowest_medium, R.string.lowest_priority);
        priorityItems[3] = new PriorityItem(primaryTheme ? R.drawable.ic_primary_priority_flag_low_medium : 
            R.drawable.ic_secondary_priority_flag_low_medium, R.string.low_priority);
        priorityItems[2] = new PriorityItem(primaryTheme ? R.drawable.ic_primary_priority_flag_normal_medium : 
            R.drawable.ic_secondary_priority_flag_normal_medium, R.string.normal_priority);
        priorityItems[1] = new PriorityItem(primaryTheme ? R.drawable.ic_primary_priority_flag_high_medium : 
            R.drawable.ic_secondary_priority_flag_high_medium, R.string.high_priority);
        priorityItems[0] = new PriorityItem(primaryTheme ? R.drawable.ic_primary_priority_flag_highest_medium : 
            R.drawable.ic_secondary_priority_flag_highest_medium, R.string.highest_priority);
        notifyDataSetChanged();
    }
    
    public void setSchema(PrioritySchema schema) {
        this.schema = schema; 
        notifyDataSetChanged();
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // In the three-value schema, position 0 becomes index 1 (the high entry) and position 2
        // becomes index 3 (the low entry).
        if (schema == PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES) {
            position++;
        }
        // inflate layout
        LayoutInflater inflater = (LayoutInflater)parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so convertView is never reused.
        View view = inflater.inflate(R.layout.priority_spinner_drop_down_row, parent, false); 
        
        ImageView img = (ImageView) view.findViewById(R.id.priority_image);
        TextView txt = (TextView) view.findViewById(R.id.priority_text);
        img.setImageResource(priorityItems[position].iconResId);
        txt.setText(priorityItems[position].labelResId);
        return view;
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the PriorityItem, not a Priority; getPriorityForPosition gives the value.
        if (schema == PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES) {
            position++;
        }
        return priorityItems[position];
    }
    
    @Override
    public int getCount() {
        // The row count comes from the schema, while the row index shift is applied separately in
        // each view and item method.
        return schema.getValueCount();
    }
    
    @Override
    public long getItemId(int position) {
        // The id is the unshifted position, so in the three-value schema ids do not match array
        // indices.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (schema == PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES) {
            position++;
        }
        // may reuse convertView, but we don't bother
        ImageView img = new ImageView(parent.getContext());
        img.setImageResource(priorityItems[position].iconResId);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return img;
    }
    
    public void setPrimaryTheme(boolean primaryTheme) {
        populateItems(primaryTheme);
    }
    
    public Priority getPriorityForPosition(int position) {
        // A position outside the schema's range gives Priority.INVALID.
        Priority p = Priority.INVALID;
        if (schema == PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES) {
            // This matches the shifted rows: position 1 shows the normal entry and maps to NORMAL.
            switch (position) {
            case 0:
                p = Priority.HIGH;
                break;
            case 1:
                p = Priority.NORMAL;
                break;
            case 2:
                p = Priority.LOW;
                break;
            }
        } else {
            switch (position) {
            case 0: 
                p = Priority.HIGHEST;
                break;
            case 1:
                p = Priority.HIGH;
                break;
            case 2:
                p = Priority.NORMAL;
                break;
            case 3:
                p = Priority.LOW;
                break;
            case 4: 
                p = Priority.LOWEST;
                break;
            }
        }
        return p;
    }
    
    public int getPositionForPriority(Priority priority) {
        // An unmatched priority falls back to 0, the top row.
        int pos = 0;
        if (schema == PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES) {
            // Three values merge the extremes: HIGHEST shares row 0 with HIGH, and LOWEST shares
            // row 2 with LOW.
            if (priority == Priority.HIGH || priority == Priority.HIGHEST) {
                pos = 0;
            } else if (priority == Priority.NORMAL) {
                pos = 1;
            } else if (priority == Priority.LOW || priority == Priority.LOWEST) {
                pos = 2;
            }
        } else {
            // Switching on a null priority throws NullPointerException here, whereas the
            // three-value branch returns 0 for it.
            switch (priority) {
            case HIGHEST: 
                pos = 0;
                break;
            case HIGH:
                pos = 1;
                break;
            case NORMAL:
                pos = 2;
                break;
            case LOW:
                pos = 3;
                break;
            case LOWEST: 
                pos = 4; 
                break;
            }
        }
        return pos;
    }
}
