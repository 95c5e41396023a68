/*
 * Loader that reads the basic task data of one list, as an ItemList, from the cache manager's
 * report store, keyed by the ScheduledItem given at construction.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.storage.CacheManager;

public class ProjectListLoader extends SingleEntityLoader<ItemList<BasicTaskData>> {

    public ProjectListLoader(Context context, ScheduledItem listId) {
        super(context, listId);
    }

    @Override
    protected ItemList<BasicTaskData> loadForOperation(
            ScheduledItem listId) {
        // The list id must really be a CategorizedItem, or this cast throws ClassCastException.
        return CacheManager.getInstance().getCacheReport()
                .loadBasicTasks(getContext(), (CategorizedItem)listId);
    }

    @Override
    protected void releaseResult(ItemList<BasicTaskData> items) {
        // The result is emptied in place, so a released list must not be read again.
        items.clear();
    }

}
