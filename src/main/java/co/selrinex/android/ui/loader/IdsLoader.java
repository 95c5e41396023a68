/*
 * Loads project ids for a CategorizedItem filter from the cache index, and clears each list when
 * ContentLoader releases it on replacement, cancel or reset.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.storage.CacheManager;

import java.util.List;

public class IdsLoader extends SingleEntityLoader<List<Long>>
{
    public IdsLoader(Context context, ScheduledItem operation)
    {
        super(context, operation);
    }

    @Override
    protected List<Long> loadForOperation(ScheduledItem operation)
    {
        // A non-CategorizedItem operation fails this cast with ClassCastException.
        return CacheManager.getInstance().getCacheIndex().getProjectIds(getContext(), (CategorizedItem) operation);
    }

    @Override
    protected void releaseResult(List<Long> result)
    {
        result.clear();
    }
}
