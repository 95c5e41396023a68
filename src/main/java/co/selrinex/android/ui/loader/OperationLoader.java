/*
 * Builds a SelectionIndex for sets of memo, task and project ids, picking the ItemService query by
 * the operation type fixed at construction. The result needs no release step, so releaseResult
 * does nothing.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.ops.SelectionIndex;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.actions.ItemService;

import java.util.List;

public class OperationLoader extends ContentLoader<SelectionIndex>
{
    private final List<Long> memoIds, taskIds, projectIds;
    /**
     * operationType must be non-null, since switching on a null enum throws NullPointerException
     * inside loadData.
     */
    private final OperationType operationType;

    public OperationLoader(Context context, List<Long> memoIds, List<Long> taskIds, List<Long> projectIds,
        OperationType operationType)
    {
        super(context);
        this.memoIds = memoIds;
        this.taskIds = taskIds;
        this.projectIds = projectIds;
        this.operationType = operationType;
    }

    @Override
    protected SelectionIndex loadData()
    {
        ItemService itemService = CacheManager.getInstance().getCacheMaintenance();

        // Each type uses a different query; COMPLETE passes only taskIds and projectIds.
        switch (operationType)
        {
            case OPERATION_TYPE_COMPLETE:
                return itemService.queryItems(getContext(), taskIds, projectIds);

            case OPERATION_TYPE_ARCHIVE:
                return itemService.countItems(getContext(), memoIds, taskIds, projectIds);

            case OPERATION_TYPE_DELETE:
                return itemService.queryItemGroups(getContext(), memoIds, taskIds, projectIds);
        }

        // Any other type, such as a finalized delete, returns null; ContentLoader then caches
        // nothing, so every onStartLoading forces a fresh load.
        return null;
    }

    @Override
    protected void releaseResult(SelectionIndex result)
    {
    }
}
