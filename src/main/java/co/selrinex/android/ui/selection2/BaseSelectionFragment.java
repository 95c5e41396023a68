/*
 * Binds a loader-backed recycler list to a SelectionManager. Each finished load fills the adapter
 * and restores the layout state, after which the selection manager is asked to update the
 * selection. Its change callbacks are posted back to the host listener together with the item's
 * bounds. Reloads are forced through collapseSlaveFabs when EventBus delivers a matching
 * PendingOperation or a sync LabelsOperation, when the highlight preference changes, or when a
 * view-spec change overlaps the subclass mask. Selection is disabled between onBeforePause and
 * onAfterResume, and a reload forced in that window is marked invisible so it only re-runs
 * selection if the items changed. Subclasses supply the loader, the spec mask, the operation
 * filter and how a changed spec is applied to their loader.
 */
package co.selrinex.android.ui.selection2;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;
import java.util.List;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.operation.LabelsOperation;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.adapters.SelectionAdapter;
import co.selrinex.android.ui.selection.SelectionManager;
import de.greenrobot.event.EventBus;

/**
 * Общая часть для всех рецайкл-вью с выделением
 */
public abstract class BaseSelectionFragment<T extends BasicItemData> extends FabListFragment<T> implements LoaderManager.LoaderCallbacks<ItemList<T>>, SelectionManager.SelectionListener, ViewSpecManager.ViewSpecListener
{
    /**
     * Set only by the constructor, which also makes this fragment the manager's listener; its
     * state goes through the saved-instance bundle in onSaveInstanceState and onCreate.
     */
    protected SelectionManager selectionManager = null;

    /**
     * Set when a reload is forced while selection is disabled; onLoadFinished then skips
     * updateSelection unless the items changed, and clears the flag after every finished load of
     * loaderId.
     */
    private boolean sourceChangeInvisible = false;

    /**
     * The selection delivery still waiting in the handler queue; onSelectionChanged removes it
     * before posting a new one, so at most one delivery is queued.
     */
    private DeliverSelectionRunnable pendingScroll = null;

    /**
     * True when supportsOpenItem allowed an open while the view was not shown; later calls keep
     * returning true until onPause or onSaveInstanceState find the view shown and clear it.
     */
    private boolean scrollDebt = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * DeliverSelectionRunnable runs there.
     */
    private Handler handler = new Handler();

    /**
     * Reset in onAfterResume. While the fragment is active, the first call to supportsOpenItem after a
     * resume does not count as a shown open.
     */
    private int shownCount = 0;

    /**
     * Set after the first finished load of loaderId and never cleared here; until then
     * supportsOpenItem only returns scrollDebt and ContextSelectionFragment keeps selections
     * pending.
     */
    protected boolean dataLoaded = false;

    /**
     * Loader id used for init, lookup and forced reloads; load and reset callbacks carrying any
     * other id are ignored.
     */
    protected final int loaderId;

    /**
     * The manager must be non-null: the fragment registers itself as its listener here, before any
     * lifecycle call.
     */
    public BaseSelectionFragment(int loaderId, SelectionManager selectionManager)
    {
        this.loaderId = loaderId;
        selectionManager.setListener(this);
        this.selectionManager = selectionManager;
    }

    @Override
    protected boolean supportsOpenItem()
    {
        final View v = getView();
        if (v == null) return false;
        // Example while active: after onAfterResume the first call makes shownCount 1 and returns
        // scrollDebt; the second makes it 2 and returns true. When inactive the counter is never
        // touched. Before the first load this always falls through to scrollDebt.
        if (dataLoaded && (!isActive() || ++shownCount > 1))
        {
            // Records whether this open happened while the view was hidden, so later calls keep
            // allowing it.
            scrollDebt = !v.isShown();
            return true;
        }
        return scrollDebt;
    }

    /**
     * Snapshot of the current selection; the flags field carries the selected position, not
     * view-spec flags.
     */
    public SelectionState getLayoutManagerState()
    {
        SelectionState state = new SelectionState();
        state.type = getEntityList();
        state.selectedId = selectionManager.getSelectedId();
        state.flags = selectionManager.getSelectedPosition();
        return state;
    }

    /**
     * Builds the loader for this list; called only through onCreateLoader.
     */
    protected abstract Loader<ItemList<T>> configureLayoutManager();

    /**
     * Returns the bit mask of view-spec flags this list depends on; onCreate registers it with
     * ViewSpecManager and onSpecsChanged tests each changed flag against it.
     */
    protected abstract int computeOpenedItemRect();

    /**
     * Forces the list's loader to reload; if the loader is missing or looking it up throws,
     * nothing happens and sourceChangeInvisible is left as it was.
     */
    protected void collapseSlaveFabs()
    {
        Loader<ItemList<T>> loader = null;
        try {
            loader = getLoaderManager().getLoader(loaderId);
            if (loader == null) return;
        } catch (final Exception e)
        {
            return;
        }
        loader.forceLoad();

        // Selection is disabled between onBeforePause and onAfterResume, so the user does not see this
        // change.
        if (!selectionManager.isEnabled())
        {
            sourceChangeInvisible = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        ViewSpecManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The mask is registered before the loader exists; onSpecsChanged does nothing while no
        // loader is found.
        int openedItemRect = computeOpenedItemRect();
        ViewSpecManager.getInstance().addListener(this, openedItemRect);

        // Selection and flags are restored before initLoader so the first finished load already
        // sees them.
        if (savedInstanceState != null)
        {
            selectionManager.restoreState(savedInstanceState);
            sourceChangeInvisible = savedInstanceState.getBoolean("sourceChangeInvisible");
            scrollDebt = savedInstanceState.getBoolean("scrollDebt");
        }

        // Subclasses whose loader needs extra state, such as ContextSelectionFragment's
        // entityContext, must set it before calling this onCreate, because initLoader may call
        // onCreateLoader at once.
        getLoaderManager().initLoader(loaderId, null, this);

        // Registered last and unregistered in onDestroy together with the ViewSpecManager
        // listener.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The keys "sourceChangeInvisible" and "scrollDebt" are read back in onCreate; the
        // selection manager writes its own state into the same bundle.
        selectionManager.saveState(outState);
        outState.putBoolean("sourceChangeInvisible", sourceChangeInvisible);
        if (getView() != null && getView().isShown()) scrollDebt = false; // чтобы не было лишней прокрутки
        outState.putBoolean("scrollDebt", scrollDebt);
    }

    @Override
    public void onPause()
    {
        if (getView() != null && getView().isShown()) scrollDebt = false; // чтобы не было лишней прокрутки
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onAfterResume()
    {
        // Reset before super.onAfterResume so each resume starts counting shown opens from zero.
        shownCount = 0;
        super.onAfterResume();
        // Selection is re-enabled before updating, and the update runs only while active and once
        // the adapter holds items.
        selectionManager.setEnabled(true);
        if (isActive() && adapter.getItems() != null) selectionManager.updateSelection();
    }

    @Override
    public void onBeforePause()
    {
        super.onBeforePause();
        // From here until onAfterResume, reloads are marked invisible by collapseSlaveFabs.
        selectionManager.setEnabled(false);
    }

    @Override
    public Loader<ItemList<T>> onCreateLoader(int id, Bundle args)
    {
        // The id argument is not checked; this fragment only inits a loader under loaderId.
        return configureLayoutManager();
    }

    protected abstract void applySelectionToLoader(int position, ScheduledItem entity, Loader<ItemList<T>> loader);

    protected abstract boolean acceptsOperation(PendingOperation operation);

    public void onEvent(PendingOperation operation)
    {
        // EventBus calls this on the posting thread; operations the subclass rejects or that need
        // no reload are ignored, and for the rest the manager hears of the change before the
        // reload is forced.
        if (acceptsOperation(operation) && operation.isReloadRequired())
        {
            selectionManager.onEntityChanged(operation);
            collapseSlaveFabs();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        super.onSharedPreferenceChanged(prefs, key);
        // With no adapter yet, the preference change is ignored here.
        if (key.equals("highlight_current_item") && adapter != null)
        {
            boolean enabled = AppPreferences.getInstance().isHighlightCurrentItem();
            adapter.setOpenedEnabled(enabled);
            collapseSlaveFabs();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View parent = super.onCreateView(inflater, container, savedInstanceState);
        // The list shows its loading state until onLoadFinished clears it.
        recycler.setLoading(true, true);
        return parent;
    }

    @Override
    public int getPositionForId(long id)
    {
        return adapter.getPositionForId(id);
    }

    @Override
    public long getIdForPosition(int position)
    {
        return adapter.getItemId(position);
    }

    public void selectItem(int position, long entityId, SelectionManager.NotifyCondition condition)
    {
        // Used by ContextSelectionFragment.selectItemById, which passes its own notify condition.
        selectionManager.setSelection(entityId, position, condition);
    }

    @Override
    public void onPositionSelectedWithBounds(int position, long id, Rect bounds)
    {
        // Outside action mode a tap opens the item: the click goes up, the selection is set
        // silently and the listener gets the bounds with animate true; in action mode the tap goes
        // to onPositionSelected instead.
        if (actionMode == null)
        {
            super.onItemClick(position, id);
            selectionManager.setSelection(id, position, SelectionManager.NotifyCondition.NOTIFY_CONDITION_DONT_NOTIFY); // это нужно чтобы показать выделение
            listener.onItemSelectedWithBounds(getEntityList(), getItemDecorator(), position, id, true, bounds);
        } else onPositionSelected(position, id);

    }

    public void onEvent(LabelsOperation operation)
    {
        // Only sync label operations force a reload.
        if (operation.isSync()) collapseSlaveFabs();
    }

    @Override
    public void onLoadFinished(Loader<ItemList<T>> loader, ItemList<T> data)
    {
        if (loader.getId() == loaderId)
        {
            // A null result ends loading with the second flag set.
            recycler.setLoading(false, data == null);
            // Items go into the adapter before restoreLayoutState, because
            // ContextSelectionFragment looks up positions there while restoring.
            SelectionAdapter.UpdateResult result = adapter.setItems(data);
            if (result.chosenChanged)
            {
                updateActionModeTitle(adapter.getSelectedCount());
            }
            restoreLayoutState();
            // Example: a reload forced while paused that returns the same items leaves the
            // selection alone; a visible reload, or one that changed the items, updates it.
            if (result.itemsChanged || !sourceChangeInvisible)
            {
                selectionManager.updateSelection();
            }

            // dataLoaded turns true only after restoreLayoutState, so an open during the first
            // restore depends on ContextSelectionFragment's selectingNow.
            dataLoaded = true;
            sourceChangeInvisible = false;
        }
    }

    @Override
    public void onLoaderReset(Loader<ItemList<T>> loader)
    {
        if (loader.getId() == loaderId)
        {
            adapter.setItems((ItemList<T>) null);
        }
    }

    @Override
    public List<Integer> getPositionsForIds(List<Long> ids)
    {
        return adapter.getPositionsForIds(ids);
    }

    @Override
    public void onSelectionChanged(long id, int position)
    {
        // Bounds are measured now while the position is current; the delivery is posted so the
        // listener runs after this callback returns, and a still-queued delivery for an earlier
        // selection is dropped.
        Rect bounds = getItemRect(position);
        if (pendingScroll != null) handler.removeCallbacks(pendingScroll);
        pendingScroll = new DeliverSelectionRunnable(listener, getEntityList(), position, id, bounds);
        handler.post(pendingScroll);
    }

    @Override
    public void onSpecsChanged(int spec)
    {
        @SuppressWarnings("unchecked")
        Loader<ItemList<T>> loader = getLoaderManager().getLoader(loaderId);
        // Nothing happens while the loader has not been created.
        if (loader != null)
        {
            ViewSpecManager specManager = ViewSpecManager.getInstance();
            int[] splitFlags = ViewSpecManager.splitFlags(spec);

            int openedItemRect = computeOpenedItemRect();
            boolean updateRequired = false;
            // Example: with mask 8 and split flags {8, 16}, only 8 shares a bit, so
            // applySelectionToLoader gets 8 as its position argument plus that flag's spec, and
            // one reload follows; with no overlap no reload happens.
            for (int i = 0; i < splitFlags.length; ++i)
            {
                if ((splitFlags[i] & openedItemRect) != 0)
                {
                    applySelectionToLoader(splitFlags[i], specManager.findSpec(splitFlags[i]), loader);
                    updateRequired = true;
                }
            }
            if (updateRequired)
            {
                collapseSlaveFabs();
            }
        }
    }


    /**
     * Carries one selection to the host listener after a handler post; the listener is held weakly
     * so a queued post does not keep it alive, and getItemDecorator is read when it runs, not when
     * posted.
     */
    private class DeliverSelectionRunnable implements Runnable
    {
        private int position;
        private long id;
        private ListType entityType;
        WeakReference<EntityListListener> listenerRef;
        Rect bounds;

        public DeliverSelectionRunnable(EntityListListener listener, ListType entityType, int position, long id, Rect bounds)
        {
            this.position = position;
            this.id = id;
            this.entityType = entityType;
            this.listenerRef = new WeakReference<EntityListListener>(listener);
            this.bounds = bounds;
        }

        @Override
        public void run()
        {
            if (listenerRef == null) return;
            EntityListListener listener = listenerRef.get();
            if (listener != null)
                listener.onItemSelectedWithBounds(entityType, getItemDecorator(), position, id, false, bounds);
        }
    }

    /**
     * Plain holder filled by getLayoutManagerState.
     */
    public static class SelectionState
    {
        public ListType type;
        public int flags;
        public long selectedId;
    }

}
