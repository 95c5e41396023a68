/*
 * Loads a list of AdvancedItemDataBasic through countItemsInRange for a start time and three
 * ReminderItem filters, clearing each list ContentLoader releases; codes run from 401 to 500.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.storage.CacheManager;

public class TripleCollectionLoader extends TripleEntityLoader<ReminderItem, ItemList<AdvancedItemDataBasic>>
{
    /**
     * Static, so all instances draw from one sequence, which starts right above
     * TimedEntityLoader's last code, 400.
     */
    private static int requestCodeCounter = 401;
    private long sinceTime;

    public TripleCollectionLoader(Context context, ReminderItem itemA, ReminderItem itemB, ReminderItem itemC, long sinceTime)
    {
        super(context, itemA, itemB, itemC);
        this.sinceTime = sinceTime;
    }

    // returns the next code, wrapping back to 401 after 501.
    public static int nextRequestCode()
    {
        int value = requestCodeCounter;
        requestCodeCounter++;

        // The call that reaches 501 yields 401 and sets the counter to the code after 401.
        if (value == 501)
            requestCodeCounter = (value = 401) + 1;

        return value;
    }

    @Override
    protected ItemList<AdvancedItemDataBasic> loadEntities(ReminderItem itemA, ReminderItem itemB, ReminderItem itemC)
    {
        long sinceTime;

        // Takes a local copy of sinceTime under the same monitor that guards the three items, so
        // the query does not hold the lock.
        synchronized(this) {
            sinceTime = this.sinceTime;
        }

        return CacheManager.getInstance().getCacheMaintenance().countItemsInRange(getContext(), sinceTime, itemA, itemB, itemC);
    }

    @Override
    protected void releaseResult(ItemList<AdvancedItemDataBasic> result)
    {
        result.clear();
    }
}
