/*
 * Supplies shared elements for activity transitions from the pager's current details fragment. The
 * stored intent extras are consumed by the first mapping, so later calls leave names and
 * sharedElements untouched.
 */
package co.selrinex.android.ui.details;

import android.app.SharedElementCallback;
import android.view.View;

import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment;

import java.util.List;
import java.util.Map;

class SharedElementMapper extends SharedElementCallback {
    final DetailsPagerFragment pager;

    SharedElementMapper(DetailsPagerFragment pager) {
        this.pager = pager;
    }

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        if (pager.intentExtras != null) {
            AbstractEntityDetailsFragment details = pager.adapter.getCurrentFragment();

            if (details != null) {
                details.prepareSharedElements(pager.intentExtras, names, sharedElements);
            }

            // the extras are only used for a single mapping
            pager.intentExtras = null;
        }
    }
}
