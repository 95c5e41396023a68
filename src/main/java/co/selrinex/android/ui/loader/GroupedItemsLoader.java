/*
 * Queries item groups by date for three DefaultItem filters and a start time, clearing each list
 * ContentLoader releases; a static counter hands out codes from 1001 to 1100.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.storage.CacheManager;

public class GroupedItemsLoader extends TripleEntityLoader<DefaultItem, ItemList<BasicItemData>>
{
    /**
     * Static, so all instances draw from one sequence; the call that finds 1101 returns 1001 and
     * leaves 1002 for the next call.
     */
    private static int requestCodeCounter = 1001;
    private long sinceTime;

    public GroupedItemsLoader(Context context, DefaultItem itemA, DefaultItem itemB, DefaultItem itemC, long sinceTime)
    {
        super(context, itemA, itemB, itemC);
        this.sinceTime = sinceTime;
    }

    // returns the next code, wrapping back to 1001 after 1101.
    public static int nextRequestCode()
    {
        int value = requestCodeCounter;
        requestCodeCounter++;

        if (value == 1101)
            requestCodeCounter = (value = 1001) + 1;

        return value;
    }

    @Override
    protected ItemList<BasicItemData> loadEntities(DefaultItem itemA, DefaultItem itemB, DefaultItem itemC)
    {
        long sinceTime;

        // Copies sinceTime under the same monitor the base class uses for its three items, so the
        // query runs on a local value while loadInBackground is on a worker thread.
        synchronized(this) {
            sinceTime = this.sinceTime;
        }

        return CacheManager.getInstance().getCacheMaintenance().queryItemGroupsByDate(getContext(), itemA, itemB, itemC, sinceTime);
    }

    @Override
    protected void releaseResult(ItemList<BasicItemData> result)
    {
        result.clear();
    }
}
