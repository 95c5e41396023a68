package co.selrinex.android.ui.loader;

import android.content.Context;

/**
 * Keeps the last loaded result and releases each result once it is replaced or the loader is torn
 * down.
 */
abstract class ContentLoader<D> extends androidx.loader.content.AsyncTaskLoader<D>
{
    private D cachedResult = null;

    ContentLoader(Context context)
    {
        super(context);
    }

    // loads the data; deliverResult keeps it as the cached result.
    @Override
    public D loadInBackground()
    {
        return loadData();
    }

    protected abstract D loadData();

    // delivers the result to the loader listener if started.
    @Override
    public void deliverResult(D data)
    {
        // A null result skips the early release and is stored, which empties the cache so the next
        // start loads again.
        if (data != null)
        {
            if (isReset())
            {
                // release the result resources.
                releaseResult(data);
                return;
            }
        }

        // Remember the current result and release its resources.
        D oldResult = cachedResult;
        // Identity check below means redelivering the cached result, as onStartLoading() does, never releases
        // it.
        cachedResult = data;

        // only deliver the result to the listener if the loading has been started.
        if (isStarted())
            super.deliverResult(data);

        // release the current result if different from the last delivered.
        if ((oldResult != null) && (oldResult != data))
            releaseResult(oldResult);
    }

    protected abstract void releaseResult(D data);

    @Override
    public void onCanceled(D data)
    {
        if (data != null)
            releaseResult(data);
    }

    // releases the cached result.
    @Override
    protected void onReset()
    {
        super.onReset();

        // onStopLoading() runs before the cached result is released.
        onStopLoading();

        // release the result.
        if (cachedResult != null)
        {
            releaseResult(cachedResult);
            cachedResult = null;
        }
    }

    // called to start the loading process.
    @Override
    protected void onStartLoading()
    {
        // deliver the result if already available, so that
        // the listener is notified of its existence.
        if (cachedResult != null)
            deliverResult(cachedResult);

        // start the load if requested or if nothing is cached.
        if (takeContentChanged() || (cachedResult == null))
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }
}
