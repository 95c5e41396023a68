package co.selrinex.android.ui.selection2;

/**
 * Posted by restoreLayoutState to the host's view when an immediate selection was not made.
 */
class DeferredSelectRunnable implements Runnable
{
    final ContextSelectionFragment host;

    DeferredSelectRunnable(ContextSelectionFragment host)
    {
        this.host = host;
    }


    @Override
    public void run()
    {
        // The fragment may have been detached since the post.
        if (host.listener != null) host.listener.onEntitySelected(host.getEntityList(), host.pendingSelectId);
    }
}
