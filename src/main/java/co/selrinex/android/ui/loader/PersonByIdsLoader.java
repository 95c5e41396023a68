/*
 * Loads labels for the ids given through setIds, and returns an empty list without a query when no
 * ids are set or the list is empty.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.model.Label;
import co.selrinex.android.storage.CacheManager;

import java.util.ArrayList;
import java.util.List;

public class PersonByIdsLoader extends ContentLoader<List<Label>>
{
    private List<Long> ids = null;

    public PersonByIdsLoader(Context context)
    {
        super(context);
    }

    public void setIds(List<Long> ids)
    {
        synchronized (this) {
            // The list is kept by reference, so later changes to the caller's list show up in the
            // next load.
            this.ids = ids;
        }
    }

    @Override
    protected List<Label> loadData()
    {
        List<Long> ids;

        synchronized (this) {
            ids = this.ids;
        }

        if ((ids != null) && (ids.size() != 0))
        {
            return CacheManager.getInstance().getFileManager().getLabelsByIds(getContext(), ids);
        }

        return new ArrayList<>();
    }

    @Override
    protected void releaseResult(List<Label> result)
    {
    }
}
