/*
 * An array list of queried items that also carries a map from label id to Label, filled by the
 * queries, so label ids can be resolved through findLabel.
 */
package co.selrinex.android.data.query;

import android.annotation.SuppressLint;

import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.Label;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemResultList<E extends BasicItemData> extends ArrayList<E>
        implements ItemList<E> {

    @SuppressLint("UseSparseArrays")
    HashMap<Long, Label> reminders = new HashMap<Long, Label>();

    @Override
    public Label findLabel(long id) {
        return reminders.get(id);
    }

}
