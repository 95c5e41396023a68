/*
 * Loads one ExtendedProjectData from the cache index for a start time and three ReminderItem
 * filters; a static counter hands out codes 301 to 400, just below TripleCollectionLoader's 401 to
 * 500.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.storage.CacheManager;

public class TimedEntityLoader extends TripleEntityLoader<ReminderItem, ExtendedProjectData>
{
    private static int requestCodeCounter = 301;
    /**
     * No setter exists, so the value stays as constructed; loadEntities reads it directly.
     */
    private long sinceTime;

    public TimedEntityLoader(Context context, long sinceTime,
        ReminderItem itemA, ReminderItem itemB, ReminderItem itemC)
    {
        super(context, itemA, itemB, itemC);
        this.sinceTime = sinceTime;
    }

    // returns the next code, wrapping back to 301 after 401.
    public static int nextRequestCode()
    {
        int value = requestCodeCounter;
        requestCodeCounter++;

        // The call that reaches 401 yields 301 and sets the counter to 302.
        if (value == 401)
            requestCodeCounter = (value = 301) + 1;

        return value;
    }

    @Override
    protected ExtendedProjectData loadEntities(ReminderItem itemA, ReminderItem itemB, ReminderItem itemC)
    {
        // The three items come from TripleEntityLoader.loadData, which copies them under its lock,
        // so a concurrent setEntity affects only the next load.
        return CacheManager.getInstance().getCacheIndex().getProject(getContext(), sinceTime, itemA, itemB, itemC);
    }

    @Override
    protected void releaseResult(ExtendedProjectData result)
    {
    }
}
