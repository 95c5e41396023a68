/*
 * Binds an item's description and its labels on top of the title and attachment state that the
 * parent holder binds. Label ids stored on the item are resolved through the given ItemList, and
 * the resolved Label objects are handed to the fixed labels row.
 */
package co.selrinex.android.ui.adapters;

import android.view.View;
import android.widget.TextView;

import co.selrinex.android.R;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.Label;
import co.selrinex.android.ui.selection2.PositionListener;
import co.selrinex.android.ui.layouts.FixedLabelsRowLayout;

import java.util.ArrayList;
import java.util.List;

public class DescribedItemViewHolder extends ItemViewHolder {

    protected TextView descriptionTextView = null;
    private FixedLabelsRowLayout labelsRowLayout = null;

    public DescribedItemViewHolder(SelectionAdapter adapter, PositionListener listener, View itemView, int tagColor) {
        super(adapter, listener, itemView, tagColor);
        descriptionTextView = (TextView)itemView.findViewById(R.id.item_description_text_view);
        labelsRowLayout = (FixedLabelsRowLayout)itemView.findViewById(R.id.labels_row_layout);
    }

    @Override
    public void bind(final BasicItemData itemData, final ItemList itemList) {
        // The parent binds first, so the title and attachment icon are set before the description
        // and labels.
        super.bind(itemData, itemList);
        final String description = itemData.getDescription();
        descriptionTextView.setText(description);
        List<Long> itemLabelIds = itemData.getLabelIds();
        List<Label> labels = null;
        // A null id list counts as zero, so labels stays null and null is what reaches the labels
        // row.
        int labelsCount = (itemLabelIds == null) ? 0 : itemLabelIds.size();
        if (labelsCount > 0) {
            labels = new ArrayList<>(labelsCount);
            for (int i = 0; i < labelsCount; i++) {
                long labelId = itemLabelIds.get(i);
                Label label = itemList.findLabel(labelId);
                // Ids with no matching label are skipped, so the list can be shorter than the ids,
                // or even empty.
                if (label != null) {
                    labels.add(label);
                }
            }
        }
        labelsRowLayout.setItems(labels);
    }
}
