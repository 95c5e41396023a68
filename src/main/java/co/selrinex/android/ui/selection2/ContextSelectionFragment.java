/*
 * Adds to the menu list an ItemState context, kept in the saved bundle, and a selection by entity
 * id that waits for the first load when needed. A pending id is resolved in restoreLayoutState,
 * which runs after each load has filled the adapter, and selectingNow lets supportsOpenItem allow
 * the open during that step. The loader is destroyed on stop unless the activity is changing
 * configuration, and re-created on start. startZoomFrom stores the bounds that defaultBounds later
 * returns.
 */
package co.selrinex.android.ui.selection2;

import android.graphics.Rect;
import android.os.Bundle;

import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.details.TransitionFragment;
import co.selrinex.android.ui.dialogs.ConfigChangeAware;
import co.selrinex.android.ui.selection.SelectionManager;

public abstract class ContextSelectionFragment<T extends BasicItemData> extends MenuSelectionFragment<T>
{
    /**
     * -1 means no pending selection; package-private because DeferredSelectRunnable reads it.
     */
    long pendingSelectId = -1L;

    private Rect pendingBounds = null;

    protected ItemState entityContext = null;

    /**
     * True only while restoreLayoutState selects the pending id.
     */
    private boolean selectingNow = false;

    public ContextSelectionFragment(int loaderId, SelectionManager selectionManager, ItemState entityContext)
    {
        super(loaderId, selectionManager);
        this.entityContext = entityContext;
    }

    private boolean selectItemById(long itemId)
    {
        // Returns false and selects nothing when the adapter has no position for the id.
        int position = adapter.getPositionForId(itemId);
        // A position of -1 means the id is not in the loaded data yet.
        if (position == -1)
        {
            return false;
        } else selectItem(position, itemId, SelectionManager.NotifyCondition.NOTIFY_CONDITION_WHEN_SELECTION_CHANGES);
        return true;
    }

    @Override
    public ItemState getItemDecorator()
    {
        return entityContext;
    }

    @Override
    protected void restoreLayoutState()
    {
        super.restoreLayoutState();
        if (pendingSelectId != -1L)
        {
            selectingNow = true;
            // If the id is not among the loaded items, a DeferredSelectRunnable is posted to the
            // view; the pending id is cleared either way.
            if (!selectItemById(pendingSelectId) && getView() != null) getView().post(new DeferredSelectRunnable(this));
            pendingSelectId = -1L;
            selectingNow = false;
        }
    }

    @Override
    protected boolean supportsOpenItem()
    {
        return selectingNow || super.supportsOpenItem();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A stop destroyed the loader: create it again so the list reloads.
        if (getLoaderManager().getLoader(loaderId) == null) getLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The activity must implement ConfigChangeAware; keeping the loader across a configuration
        // change lets the recreated fragment reuse its data.
        if (!((ConfigChangeAware) getActivity()).isChangingConfigs())
        {
            getLoaderManager().destroyLoader(loaderId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Restored before super.onCreate because subclass loaders read entityContext when
        // initLoader builds them.
        if (savedInstanceState != null)
        {
            entityContext = savedInstanceState.getParcelable("entity_context");
        }
        super.onCreate(savedInstanceState);
    }

    public void setPendingSelection(long entityId)
    {
        // After the first load the id is selected at once and ignored if absent; before it, only
        // the last id passed in is kept.
        if (dataLoaded)
        {
            selectItemById(entityId);
        } else pendingSelectId = entityId;
    }

    @Override
    protected Rect defaultBounds()
    {
        return pendingBounds;
    }

    public void startZoomFrom(Rect bounds)
    {
        // Stored before the animation starts so defaultBounds can return it.
        pendingBounds = bounds;
        setAnimationType(TransitionFragment.AnimationType.ANIMATION_TYPE_ZOOM);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("entity_context", entityContext);
    }
}
