/*
 * Loader that reads the reminder data of one list, as an ItemList, from the cache manager's
 * maintenance store, keyed by the ScheduledItem given at construction.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderData;
import co.selrinex.android.storage.CacheManager;

public class MemoListLoader extends SingleEntityLoader<ItemList<ReminderData>> {

    public MemoListLoader(Context context, ScheduledItem listId) {
        super(context, listId);
    }

    @Override
    protected ItemList<ReminderData> loadForOperation(
            ScheduledItem listId) {
        // The list id must really be a CategorizedItem, or this cast throws ClassCastException.
        return CacheManager.getInstance().getCacheMaintenance()
                .loadReminders(getContext(), (CategorizedItem)listId);
    }

    @Override
    protected void releaseResult(ItemList<ReminderData> items) {
        // The result is emptied in place, so a released list must not be read again.
        items.clear();
    }

}
