/*
 * Loads every label from the file manager; the result needs no release step.
 */
package co.selrinex.android.ui.loader;

import android.content.Context;

import co.selrinex.android.model.Label;
import co.selrinex.android.storage.CacheManager;

import java.util.List;

public class PersonListLoader extends ContentLoader<List<Label>>
{
    public PersonListLoader(Context context)
    {
        super(context);
    }

    @Override
    protected List<Label> loadData()
    {
        // Runs on the loader's background thread, and each forced load repeats the full query.
        return CacheManager.getInstance().getFileManager().getAllLabels(getContext());
    }

    @Override
    protected void releaseResult(List<Label> result)
    {
    }
}
