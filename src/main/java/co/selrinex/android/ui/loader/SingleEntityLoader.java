/*
 * Holds one ScheduledItem filter that setOperation may replace between loads; each load reads it
 * under the loader's monitor and passes it to the subclass query outside the lock.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.ScheduledItem;

public abstract class SingleEntityLoader<D> extends ContentLoader<D>
{
    private ScheduledItem operation;

    SingleEntityLoader(Context context, ScheduledItem operation)
    {
        super(context);
        this.operation = operation;
    }

    public void setOperation(ScheduledItem operation)
    {
        synchronized(this) {
            this.operation = operation;
        }
    }

    @Override
    protected D loadData()
    {
        ScheduledItem operation;

        synchronized(this)
        {
            operation = this.operation;
        }

        return loadForOperation(operation);
    }

    /**
     * Subclasses cast the operation to their own filter type, and they receive null if null was
     * set.
     */
    protected abstract D loadForOperation(ScheduledItem operation);
}
