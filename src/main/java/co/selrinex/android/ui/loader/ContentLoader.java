package co.selrinex.android.ui.loader;

import android.content.Context;

/**
 * Keeps the last loaded result and releases each result once it is replaced or the loader is torn
 * down.
 */
abstract class ContentLoader<D> extends a.m.b.a_2<D>
{
    private D cachedResult = null;

    ContentLoader(Context context)
    {
        super(context);
    }

    // loads the data and keeps it as the cached result.
    @Override
    public D y()
    {
        cachedResult = loadData();
        return cachedResult;
    }

    protected abstract D loadData();

    // delivers the result to the loader listener if started.
    @Override
    public void b(D data)
    {
        // A null result skips the early release and is stored, which empties the cache so the next
        // start loads again.
        if (data != null)
        {
            if (i())
            {
                // release the result resources.
                releaseResult(data);
                return;
            }
        }

        // Remember the current result and release its resources.
        D oldResult = cachedResult;
        // Identity check below means redelivering the cached result, as p() does, never releases
        // it.
        cachedResult = data;

        // only deliver the result to the listener if the loading has been started.
        if (j())
            super.b(data);

        // release the current result if different from the last delivered.
        if ((oldResult != null) && (oldResult != data))
            releaseResult(oldResult);
    }

    protected abstract void releaseResult(D data);

    @Override
    public void c(D data)
    {
    }

    // releases the cached result.
    @Override
    protected void o()
    {
        super.o();

        // q() runs before the cached result is released.
        q();

        // release the result.
        if (cachedResult != null)
        {
            releaseResult(cachedResult);
            cachedResult = null;
        }
    }

    // called to start the loading process.
    @Override
    protected void p()
    {
        // deliver the result if already available, so that
        // the listener is notified of its existence.
        if (cachedResult != null)
            b(cachedResult);

        // start the load if requested or if nothing is cached.
        if (v() || (cachedResult == null))
        {
            e();
        }
    }

    @Override
    protected void q()
    {
        b();
    }
}
