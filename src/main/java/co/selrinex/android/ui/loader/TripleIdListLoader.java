package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.core.ops.SelectionState;
import co.selrinex.android.storage.CacheManager;

import java.util.List;

/**
 * The three id lists are kept by reference, so later changes to them show up in the next load.
 */
public class TripleIdListLoader extends ContentLoader<SelectionState>
{
    private final List<Long> idsA, idsB, idsC;

    public TripleIdListLoader(Context context, List<Long> idsA, List<Long> idsB,
        List<Long> idsC)
    {
        super(context);
        this.idsA = idsA;
        this.idsB = idsB;
        this.idsC = idsC;
    }

    @Override
    protected SelectionState loadData()
    {
        return CacheManager.getInstance().getCacheMaintenance().queryItems(getContext(), idsA, idsB, idsC);
    }

    /**
     * Nothing is released; results are left to the caller.
     */
    @Override
    protected void releaseResult(SelectionState result)
    {
    }
}
