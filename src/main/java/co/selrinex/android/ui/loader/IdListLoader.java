/*
 * Loads the ids of items matching three DefaultItem filters since a given id, skipping the query
 * when that id is -1; setSinceId changes the id used by the next load.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.storage.CacheManager;

import java.util.ArrayList;
import java.util.List;

public class IdListLoader extends TripleEntityLoader<DefaultItem, List<Long>>
{
    private long sinceId;

    public IdListLoader(Context context, DefaultItem itemA, DefaultItem itemB, DefaultItem itemC, Long sinceId)
    {
        super(context, itemA, itemB, itemC);
        // The boxed Long is unboxed into the long field, so passing null throws
        // NullPointerException here.
        this.sinceId = sinceId;
    }

    public void setSinceId(long sinceId)
    {
        synchronized(this) {
            this.sinceId = sinceId;
        }
    }

    @Override
    protected List<Long> loadEntities(DefaultItem itemA, DefaultItem itemB, DefaultItem itemC)
    {
        long sinceId;

        synchronized(this) {
            sinceId = this.sinceId;
        }

        // An id of -1 yields a fresh empty list without touching the cache.
        return (sinceId == -1) ? new ArrayList<Long>() : CacheManager.getInstance().getCacheMaintenance().queryItemIdsByDate(getContext(), itemA, itemB, itemC, sinceId);
    }

    @Override
    protected void releaseResult(List<Long> result)
    {
        result.clear();
    }
}
