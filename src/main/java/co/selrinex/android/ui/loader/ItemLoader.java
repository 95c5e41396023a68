/*
 * Loads the memo list for a BasicItem filter from the cache store; a consumer still holding a
 * replaced list sees it cleared once a newer result is delivered.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.BasicItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.storage.CacheManager;

public class ItemLoader extends SingleEntityLoader<ItemList<BasicMemoData>>
{
    public ItemLoader(Context context, ScheduledItem operation)
    {
        super(context, operation);
    }

    @Override
    protected ItemList<BasicMemoData> loadForOperation(ScheduledItem operation)
    {
        // The operation from the constructor or setOperation must be a BasicItem, or this cast
        // throws.
        return CacheManager.getInstance().getCacheStore().getMemos(getContext(), (BasicItem) operation);
    }


    @Override
    protected void releaseResult(ItemList<BasicMemoData> result)
    {
        result.clear();
    }
}
