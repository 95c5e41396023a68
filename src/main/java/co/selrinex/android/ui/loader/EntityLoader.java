/*
 * Loads one memo by its id from the cache store, and hands out int codes from a static counter
 * shared by every instance.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.storage.CacheManager;

public class EntityLoader extends ContentLoader<ExtendedMemoData>
{
    /**
     * No setter exists, so every load queries the id given at construction.
     */
    private long entityId;
    private static int requestCodeCounter = 101;

    // returns the next code, wrapping back to 101 after 201.
    public static int nextRequestCode()
    {
        int value = requestCodeCounter;
        requestCodeCounter++;

        // Starting from 101, calls return 101 through 200; the next call finds 201, returns 101
        // and leaves the counter at 102, so 201 itself is never handed out.
        if (value == 201)
            requestCodeCounter = (value = 101) + 1;

        return value;
    }


    public EntityLoader(Context context, long entityId)
    {
        super(context);
        this.entityId = entityId;
    }

    @Override
    protected ExtendedMemoData loadData()
    {
        return CacheManager.getInstance().getCacheStore().getMemo(getContext(), entityId);
    }

    @Override
    protected void releaseResult(ExtendedMemoData result)
    {
    }
}
