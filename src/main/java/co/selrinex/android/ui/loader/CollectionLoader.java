/*
 * Loads the project list for a CategorizedItem filter from the cache index, and clears each list
 * when ContentLoader releases it, whether on replacement, cancel or reset.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.storage.CacheManager;

public class CollectionLoader extends SingleEntityLoader<ItemList<BasicProjectData>>
{
    public CollectionLoader(Context context, ScheduledItem operation)
    {
        super(context, operation);
    }

    @Override
    protected ItemList<BasicProjectData> loadForOperation(ScheduledItem operation)
    {
        // The operation must be a CategorizedItem; any other ScheduledItem makes this cast throw
        // ClassCastException.
        return CacheManager.getInstance().getCacheIndex().getProjects(getContext(), (CategorizedItem) operation);
    }

    @Override
    protected void releaseResult(ItemList<BasicProjectData> result)
    {
        result.clear();
    }
}
