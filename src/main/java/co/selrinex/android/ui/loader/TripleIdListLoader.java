/*
 * Loads a SelectionState for the memo, task and project id lists given at construction; each
 * forced load repeats the same query, and the result needs no release.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.ops.SelectionState;
import co.selrinex.android.storage.CacheManager;

import java.util.List;

public class TripleIdListLoader extends ContentLoader<SelectionState>
{
    private final List<Long> memoIds, taskIds, projectIds;

    public TripleIdListLoader(Context context, List<Long> memoIds, List<Long> taskIds,
        List<Long> projectIds)
    {
        super(context);
        this.memoIds = memoIds;
        this.taskIds = taskIds;
        this.projectIds = projectIds;
    }

    @Override
    protected SelectionState loadData()
    {
        // The three lists are held by reference, so changes the caller makes to them show in later
        // loads.
        return CacheManager.getInstance().getCacheMaintenance().queryItems(getContext(), memoIds, taskIds, projectIds);
    }

    @Override
    protected void releaseResult(SelectionState result)
    {
    }
}
