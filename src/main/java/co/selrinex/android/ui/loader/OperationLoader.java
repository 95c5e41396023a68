package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.ops.SelectionIndex;
import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.actions.ItemService;

import java.util.List;

public class OperationLoader extends ContentLoader<SelectionIndex>
{
    private final List<Long> idsA, idsB, idsC;
    private final OperationType operationType;

    public OperationLoader(Context context, List<Long> idsA, List<Long> idsB, List<Long> idsC,
        OperationType operationType)
    {
        super(context);
        this.idsA = idsA;
        this.idsB = idsB;
        this.idsC = idsC;
        this.operationType = operationType;
    }

    @Override
    protected SelectionIndex loadData()
    {
        ItemService itemService = CacheManager.getInstance().getCacheMaintenance();

        // Each type uses a different query; COMPLETE passes only idsB and idsC.
        switch (operationType)
        {
            case OPERATION_TYPE_COMPLETE:
                return itemService.queryItems(getContext(), idsB, idsC);

            case OPERATION_TYPE_ARCHIVE:
                return itemService.countItems(getContext(), idsA, idsB, idsC);

            case OPERATION_TYPE_DELETE:
                return itemService.queryItemGroups(getContext(), idsA, idsB, idsC);
        }

        // Any other operation type yields null, which empties the cache and forces a fresh load on
        // the next start.
        return null;
    }

    @Override
    protected void releaseResult(SelectionIndex result)
    {
    }
}
