/*
 * Loads memo ids for a BasicItem filter from the cache store, and clears each list when
 * ContentLoader releases it.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.BasicItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.storage.CacheManager;

import java.util.List;

public class IdsByKeyLoader extends SingleEntityLoader<List<Long>>
{
    public IdsByKeyLoader(Context context, ScheduledItem operation)
    {
        super(context, operation);
    }

    @Override
    protected List<Long> loadForOperation(ScheduledItem operation)
    {
        // Only a BasicItem operation works here; other ScheduledItem types throw
        // ClassCastException.
        return CacheManager.getInstance().getCacheStore().getMemoIds(getContext(), (BasicItem) operation);
    }

    @Override
    protected void releaseResult(List<Long> result)
    {
        result.clear();
    }
}
