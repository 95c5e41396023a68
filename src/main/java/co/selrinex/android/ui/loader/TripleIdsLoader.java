/*
 * Loads item ids for three ReminderItem filters since a given id, returning an empty list for an
 * id of -1; setSinceId swaps the id for the next load, and each released list is cleared.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.storage.CacheManager;

import java.util.ArrayList;
import java.util.List;

public class TripleIdsLoader extends TripleEntityLoader<ReminderItem, List<Long>>
{
    private long sinceId;

    public TripleIdsLoader(Context context, ReminderItem itemA, ReminderItem itemB,
        ReminderItem itemC, long sinceId)
    {
        super(context, itemA, itemB, itemC);
        this.sinceId = sinceId;
    }

    public void setSinceId(long sinceId)
    {
        synchronized(this) {
            this.sinceId = sinceId;
        }
    }

    @Override
    protected List<Long> loadEntities(ReminderItem itemA, ReminderItem itemB, ReminderItem itemC)
    {
        long sinceId;

        // Copied under the monitor that setSinceId also takes, so a setSinceId call from another
        // thread is seen whole by the query.
        synchronized(this) {
            sinceId = this.sinceId;
        }

        return (sinceId == -1) ? new ArrayList<Long>() : CacheManager.getInstance().getCacheMaintenance().queryItemIds(getContext(), sinceId, itemA, itemB, itemC);
    }

    @Override
    protected void releaseResult(List<Long> result)
    {
        result.clear();
    }
}
