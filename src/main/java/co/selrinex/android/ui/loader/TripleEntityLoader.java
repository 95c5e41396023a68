/*
 * Holds three filters of one ScheduledItem subtype and lets setEntity replace one of them, chosen
 * by a view flag. On each load it copies all three under the loader's monitor before passing them
 * to the subclass query.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.ui.ViewSpecManager;

public abstract class TripleEntityLoader<T extends ScheduledItem, D> extends ContentLoader<D>
{
    private T entityA = null;
    private T entityB = null;
    private T entityC = null;

    TripleEntityLoader(Context context, T entityA, T entityB, T entityC)
    {
        super(context);
        this.entityA = entityA;
        this.entityB = entityB;
        this.entityC = entityC;
    }

    public void setEntity(int viewFlag, ScheduledItem operation)
    {
        synchronized(this) {
            // The checks run active, archived, completed in that order, so only the first matching
            // slot is set, and a flag that matches none changes nothing. The cast to T is
            // unchecked, so a wrong subtype is only caught when a subclass uses it.
            if (ViewSpecManager.isActiveProjectItemFlag(viewFlag))
                entityA = (T) operation;
            else if (ViewSpecManager.isArchivedProjectItemFlag(viewFlag))
                entityB = (T) operation;
            else if (ViewSpecManager.isCompletedProjectItemFlag(viewFlag))
                entityC = (T) operation;
        }
    }

    @Override
    protected D loadData()
    {
        T operationA, operationB, operationC;

        synchronized(this)
        {
            operationA = this.entityA;
            operationB = this.entityB;
            operationC = this.entityC;
        }

        return loadEntities(operationA, operationB, operationC);
    }

    protected abstract D loadEntities(T operationA, T operationB, T operationC);
}
