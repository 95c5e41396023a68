/*
 * Loads the extended task data for one entity id, fixed at construction, from the cache manager's
 * report store. It also hands out request codes from one counter that is shared by the whole
 * class.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.storage.CacheManager;

public class SingleEntityLoader2 extends ContentLoader<ExtendedTaskData> {

    private long entityId;
    /**
     * Static, so every call of nextRequestCode, from any instance or none, draws from the same
     * sequence.
     */
    private static int requestCounter = 201;

    public SingleEntityLoader2(Context context, long entityId) {
        super(context);
        this.entityId = entityId;
    }

    @Override
    protected ExtendedTaskData loadData() {
        return CacheManager.getInstance().getCacheReport()
                .loadExtendedTask(getContext(), entityId);
    }

    @Override
    protected void releaseResult(ExtendedTaskData data) {
        // nothing to do
    }

    /**
     * @return the next request code; the counter wraps back to 201 once it reaches 301
     */
    public static int nextRequestCode() {
        int requestCode = requestCounter;
        requestCounter = requestCode + 1;
        // The sequence runs 201, 202, …, 300; the next call would give 301, but it returns 201 and
        // sets the counter to 202, so 301 is never returned.
        if (requestCode == 301) {
            requestCode = 201;
            requestCounter = 202;
        }
        return requestCode;
    }

}
