/*
 * Loader that builds the list of ids for one list through the cache manager's report store, using
 * the ScheduledItem given at construction.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.storage.CacheManager;

import java.util.List;

public class IdListLoader2 extends SingleEntityLoader<List<Long>> {

    public IdListLoader2(Context context, ScheduledItem listId) {
        super(context, listId);
    }

    @Override
    protected List<Long> loadForOperation(
            ScheduledItem listId) {
        // The list id must really be a CategorizedItem, or this cast throws ClassCastException.
        return CacheManager.getInstance().getCacheReport()
                .loadIds(getContext(), (CategorizedItem)listId);
    }

    @Override
    protected void releaseResult(List<Long> items) {
        // The list is emptied in place, so nothing may read a released result afterwards.
        items.clear();
    }

}
