/*
 * Base fragment for a selectable RecyclerView list with a floating action button menu. Selecting
 * positions toggles adapter selection and starts or refreshes a support action mode through
 * ActionModeCallback; clearing the last selection finishes it. onCreate builds the adapter and
 * reads the layout type from AppPreferences. onCreateView then installs a linear or two-column
 * grid layout manager and wires the buttons from getFabSpecs: fabs[0] is the main button, the
 * others are slave buttons shown over an overlay. Saved scroll state and a deferred main button
 * appear only when restoreLayoutState runs, and a preference listener swaps the layout manager
 * when the layout type changes.
 */
package co.selrinex.android.ui.selection2;

import androidx.core.view.ViewCompat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selrinex.android.R;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.util.LogUtils;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.adapters.SelectionAdapter;
import co.selrinex.android.ui.buttons.fab.ActionButton;
import co.selrinex.android.ui.details.TabVisibilityListener;
import co.selrinex.android.ui.helpers.AnimationHelper;
import co.selrinex.android.ui.helpers.UiUtils;

import java.util.List;

public abstract class FabListFragment<T extends BasicItemData> extends RecyclerListFragment
        implements PositionListener, TabVisibilityListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = FabListFragment.class.getName();

    /**
     * Read in onCreate and updated by onSharedPreferenceChanged; LIST installs a
     * LinearLayoutManager and any other value a two-column GridLayoutManager, and the casts
     * elsewhere rely on this matching the installed manager.
     */
    protected SelectionAdapter.LayoutType layoutType;

    /**
     * Layout manager state from onPause or from the saved bundle; saveLayoutState falls back to it
     * when no live state is available.
     */
    private Parcelable savedLayoutState;
    /**
     * Set when onCreate receives a bundle; cleared by restoreLayoutState or by a layout type
     * change, since the saved state belongs to the old manager.
     */
    private boolean restoreLayoutPending;

    /**
     * True while slave buttons are expanded; set and cleared only inside delayed runnables or from
     * the saved bundle.
     */
    boolean slaveFabsVisible;
    private boolean active = false;
    /**
     * Parallel to fabLabels, which holds null where a button has no label; both are built in
     * onCreateView only when getFabSpecs returns a non-empty array.
     */
    ActionButton[] fabs;
    TextView[] fabLabels;

    /**
     * Set by updateFabVisibility to defer showing the main button until restoreLayoutState.
     */
    private boolean mainFabPending;
    /**
     * The half_transparent_view, visible while slave buttons are expanded; a touch on it collapses
     * them.
     */
    View overlayView;

    /**
     * Pairs a view id looked up in the fragment's view with the drawable set as that button's
     * icon.
     */
    protected static class FabSpec {
        public FabSpec(int fabButtonId, int fabIconResId) {
            this.buttonId = fabButtonId;
            this.iconResId = fabIconResId;
        }

        public int buttonId;
        public int iconResId;
    }

    /**
     * One callback instance is reused for every action mode this fragment starts.
     */
    private ActionMode.Callback actionModeCallback;
    protected SelectionAdapter<T> adapter;
    protected ActionMode actionMode;
    protected ListSelectionListener listener;

    public FabListFragment() {
        savedLayoutState = null;
        restoreLayoutPending = false;
        slaveFabsVisible = false;
        fabs = null;
        fabLabels = null;
        mainFabPending = false;
        overlayView = null;
        actionModeCallback = new ActionModeCallback(this);
        adapter = null;
        actionMode = null;
        listener = null;
    }

    /**
     * Setting a new manager drops the current scroll position; the grid's span of 2 is what the
     * column parity logic in computeOpenedItemRect assumes.
     */
    private void configureLayoutManager() {
        RecyclerView recycler = getRecycler();
        if (recycler != null) {
            if (layoutType == SelectionAdapter.LayoutType.LIST) {
                recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            } else {
                recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            }
        }
    }

    /**
     * Null when there is no recycler, in which case saveLayoutState uses the onPause snapshot
     * instead.
     */
    private Parcelable getLayoutManagerState() {
        RecyclerView recycler = getRecycler();
        return recycler != null ?
                (layoutType == SelectionAdapter.LayoutType.LIST ?
                        ((LinearLayoutManager) recycler.getLayoutManager()).onSaveInstanceState() :
                        ((GridLayoutManager) recycler.getLayoutManager()).onSaveInstanceState()) :
                null;
    }

    /**
     * Empty Rect without an adapter or, when the item is off screen, with no visible item
     * (firstVisible -1). Otherwise it is the opened item's rect, or for an off-screen item the
     * rect of a visible reference item shifted 6dp inside the top or bottom of the clip area.
     */
    private Rect computeOpenedItemRect() {
        Rect rect = new Rect();

        if (adapter != null) {
            int openedPos = adapter.getOpenedPosition();

            RecyclerView recyclerView = getRecycler();
            int firstVisible;
            int lastVisible;

            if (layoutType == SelectionAdapter.LayoutType.GRID) {
                GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                firstVisible = lm.findFirstVisibleItemPosition();
                lastVisible = lm.findLastVisibleItemPosition();
            } else {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisible = lm.findFirstVisibleItemPosition();
                lastVisible = lm.findLastVisibleItemPosition();
            }

            if (openedPos < firstVisible || openedPos > lastVisible) {
                if (firstVisible != -1) {
                    // The opened item is off screen: use the nearest visible item in the same
                    // column as a reference.
                    int rectPos;

                    if (layoutType == SelectionAdapter.LayoutType.LIST) {
                        // In a list, an item below the visible range is referenced by the last
                        // visible item and one above it by the first.
                        if (openedPos >= firstVisible && openedPos > lastVisible) {
                            rectPos = lastVisible;
                        } else {
                            rectPos = firstVisible;
                        }
                    } else if (openedPos < firstVisible) {
                        // Parity picks the column: openedPos 3 with firstVisible 10 gives rectPos
                        // 11, odd like 3.
                        if (openedPos % 2 == 0) {
                            rectPos = firstVisible;
                        } else {
                            rectPos = firstVisible + 1;
                        }
                    } else {
                        if (openedPos > lastVisible) {
                            // Example: openedPos 25 with lastVisible 20 has a different parity, so
                            // rectPos is 19, sharing the odd parity of 25.
                            if (openedPos % 2 != lastVisible % 2)
                                rectPos = lastVisible - 1;
                            else
                                rectPos = lastVisible;
                        } else {
                            rectPos = firstVisible;
                        }
                    }

                    rect = getItemRect(rectPos);

                    Rect clipRect = UiUtils.getRectInWindowOrContent(recyclerView, (Activity) null);

                    // Example with 6dp as 18px: rect.top 100 and clipRect.top 40 give offset
                    // -(100-40-18) = -42, so top lands at 58; below, clipRect.bottom 900 and
                    // rect.bottom 850 give +32, so bottom lands at 882.
                    if (openedPos < firstVisible)
                        // Align the item with the top of the clip area.
                        rect.offset(0,
                                -(rect.top - clipRect.top - UiUtils.dpToPixels(getResources(), 6)));
                    else
                        // Align the item with the bottom of the clip area.
                        rect.offset(0,
                                clipRect.bottom - rect.bottom - UiUtils.dpToPixels(getResources(), 6));
                }
            } else {
                rect = getItemRect(openedPos);
            }
        }

        return rect;
    }

    /**
     * Hides every slave button and fades its label at once, and 400ms later shows the main button,
     * clears the flag and hides the overlay. The return value is read before that runnable runs,
     * so it is true when a collapse was started and false when nothing was expanded.
     */
    private boolean collapseSlaveFabs() {
        if (slaveFabsVisible) {
            View view = getView();

            for (int i = 1; i < fabs.length; i++) {
                fabs[i].hide();

                if (view != null && fabLabels[i] != null) {
                    fabLabels[i].startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.fab_fade_out));
                    fabLabels[i].setVisibility(View.INVISIBLE);
                }
            }
            // Bring back the main FAB after a short delay.
            if (view != null) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view can be destroyed during the 400ms delay, so nothing is touched
                        // then.
                        if (getView() != null) {
                            fabs[0].show();
                            slaveFabsVisible = false;
                            if (overlayView != null) {
                                overlayView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }, 400);
            }
        }

        return slaveFabsVisible;
    }

    /**
     * A null is written only when there is neither a live state nor an onPause snapshot.
     */
    private void saveLayoutState(Bundle outState) {
        Parcelable state = getLayoutManagerState();
        if (state == null && savedLayoutState != null)
            state = savedLayoutState;
        outState.putParcelable("layoutManagerState", state);
    }

    protected abstract SelectionAdapter<T> createAdapter();

    protected abstract int getSelectionTitleRes();

    protected abstract boolean applyAction(int actionId, List<Long> selection);

    protected abstract boolean supportsOpenItem();

    public ItemState getItemDecorator() {
        return null;
    }

    protected abstract ListType getEntityList();

    /**
     * The result is ORed into onPrepareActionMode's return, so return true only when the menu was
     * changed.
     */
    protected boolean prepareContextualMenu(Menu actionMode) {
        // Override to do more
        return false;
    }

    /**
     * Null or empty means no buttons are built and fabs stays null.
     */
    protected FabSpec[] getFabSpecs() {
        return null;
    }

    /**
     * show true defers the main button: it is hidden now and mainFabPending makes
     * restoreLayoutState reveal it, while show false shows it at once. While slaves are expanded,
     * the main button is hidden and every slave is shown whatever show is. Labels follow their
     * button, and the overlay follows slaveFabsVisible.
     */
    void updateFabVisibility(boolean show) {
        for (int i = 0; i < fabs.length; i++) {
            boolean visible;
            if (fabs.length == 1) {
                // Just the main FAB.
                if (show) {
                    // Shown once the layout state is restored.
                    mainFabPending = true;
                    visible = false;
                } else {
                    visible = true;
                }
            } else {
                if (slaveFabsVisible) {
                    visible = i != 0;
                } else {
                    if (i == 0) {
                        // Main FAB.
                        if (show) {
                            mainFabPending = true;
                            visible = false;
                        } else {
                            visible = true;
                        }
                    } else {
                        // Slave FAB.
                        visible = false;
                    }
                }
            }

            fabs[i].setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (fabLabels[i] != null)
                fabLabels[i].setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (overlayView != null) {
            overlayView.setVisibility(slaveFabsVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Receives the id of the clicked button, or of the button a clicked label belongs to.
     */
    protected void onActionButtonClicked(int buttonId) {
    }

    /**
     * Called from onCreateActionMode with the mode's inflater; subclasses that add items should
     * keep this base menu, since the callback looks up its archive and restore items.
     */
    protected void onCreateContextualMenu(MenuInflater menuInflater, Menu menu) {
        menuInflater.inflate(R.menu.contextual_common, menu);
    }

    public boolean collapseFabs() {
        return collapseSlaveFabs();
    }

    /**
     * Finishing leads to onDestroyActionMode, which clears the selection and nulls actionMode; the
     * return tells whether a mode was open.
     */
    public boolean finishActionMode() {
        boolean success = false;
        if (actionMode != null) {
            actionMode.finish();
            success = true;
        }
        return success;
    }

    /**
     * The saved state is applied at most once per pending flag, then a main button deferred by
     * updateFabVisibility is shown.
     */
    protected void restoreLayoutState() {
        if (restoreLayoutPending) {
            if (savedLayoutState != null) {
                RecyclerView recycler = getRecycler();
                if (layoutType == SelectionAdapter.LayoutType.LIST)
                    ((LinearLayoutManager) recycler.getLayoutManager()).onRestoreInstanceState(savedLayoutState);
                else
                    ((GridLayoutManager) recycler.getLayoutManager()).onRestoreInstanceState(savedLayoutState);
            }
            restoreLayoutPending = false;
        }

        if (mainFabPending) {
            fabs[0].setVisibility(View.VISIBLE);
            mainFabPending = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        AppPreferences.getInstance().unregisterListener(this);
    }

    @Override
    public void onDestroyView() {
        getRecycler().release();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here must match those read back in onCreate; adapter is created in
        // onCreate, so it exists by now.
        super.onSaveInstanceState(outState);

        // Save current list state.
        adapter.saveState(outState);

        // Save current layout state.
        saveLayoutState(outState);

        // Save initial FAB list visibility.
        outState.putBoolean("slaveFabsVisibleKey", slaveFabsVisible);
    }

    /**
     * The snapshot is taken after super.onPause so saveLayoutState has a fallback if the recycler
     * is gone later.
     */
    @Override
    public void onPause() {
        onBeforePause();
        super.onPause();

        // Save the layout state.
        savedLayoutState = getLayoutManagerState();
    }

    @Override
    public void onResume() {
        super.onResume();
        onAfterResume();
    }

    /**
     * Runs at the end of onResume.
     */
    public void onAfterResume() {
    }

    /**
     * Runs at the start of onPause.
     */
    public void onBeforePause() {
    }

    /**
     * Whether this list is the shown tab, as last set by setActive.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * The host activity must implement ListSelectionListener; otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (ListSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MemoListListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // ActionModeCallback checks listener for null before announcing mode changes.
        listener = null;
    }

    /**
     * The adapter's opened position is set even for -1 or when opening is unsupported, and the
     * empty Rect is returned then. Otherwise the rect is computed before scrolling, so it reflects
     * the layout as currently shown.
     */
    public Rect openItem(int position) {
        Rect openedItemRect = new Rect();
        adapter.setOpenedPosition(position);

        if (position != -1 && supportsOpenItem()) {
            RecyclerView recycler = getRecycler();

            openedItemRect = computeOpenedItemRect();

            LogUtils.logDebug(TAG, "setOpenedItem() rect:%s", openedItemRect);

            // Scroll the opened item into view.
            recycler.scrollToPosition(position);
        }
        return openedItemRect;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the layout type.
        AppPreferences prefs = AppPreferences.getInstance();
        layoutType = SelectionAdapter.LayoutType.fromValue(prefs.getCollectionLayoutType());

        // Listen to preferences changes.
        prefs.registerListener(this);

        // Setup the list adapter.
        adapter = createAdapter();

        // Layout state is kept rather than applied, because the recycler and its manager exist
        // only after onCreateView.
        if (savedInstanceState != null) {
            // Restore the adapter state.
            adapter.restoreState(savedInstanceState);

            // Postpone the layout state restore.
            savedLayoutState = savedInstanceState.getParcelable("layoutManagerState");
            restoreLayoutPending = true;

            slaveFabsVisible = savedInstanceState.getBoolean("slaveFabsVisibleKey");
        }
    }

    /**
     * The toggle comes first, so the count includes it; a count of 0 finishes the mode, which also
     * clears the selection.
     */
    @Override
    public void onPositionSelected(int position, long itemId) {
        // Toggle the selected state.
        adapter.toggleSelection(position);

        // Show some state on the title bar.
        int checked = adapter.getSelectedCount();

        if (checked == 0) {
            // All items are deselected, remove the contextual menu.
            finishActionMode();
        } else {
            updateActionModeTitle(checked);
        }
    }

    /**
     * The first call starts the mode, and onCreateActionMode records it in actionMode too. Later
     * calls invalidate it so onPrepareActionMode recomputes the archive and restore items.
     */
    protected void updateActionModeTitle(int count) {
        if (actionMode == null) {
            // Context menu is hidden, show it.
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        } else {
            actionMode.invalidate();
        }

        // count serves both as plural quantity and format argument, e.g. 3 picks the plural form
        // and shows 3.
        String text = getResources().getQuantityString(getSelectionTitleRes(), count, count);
        actionMode.setTitle(text);
    }

    /**
     * Opening an item ends any selection mode.
     */
    public void onItemClick(int position, long itemId) {
        adapter.setOpenedPosition(position);
        finishActionMode();
    }

    /**
     * Only the main button moves; nothing happens without buttons.
     */
    public void setFabTranslation(float translation) {
        if (fabs != null && fabs.length >= 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ViewCompat.setTranslationY(fabs[0], translation);
            } else {
                // Older platforms: translate with an animation.
                fabs[0].clearAnimation();
                AnimationHelper.translateView(0f, translation, 0, fabs[0]);
            }
        }
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        // A list that is no longer shown drops its action mode and selection.
        if (!active)
            // Close the action mode.
            finishActionMode();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences cloudPrefs, String key) {
        // Other keys are ignored, and an unchanged type does nothing.
        if ("collection_layout_type".equals(key)) {
            AppPreferences appPrefs = AppPreferences.getInstance();

            SelectionAdapter.LayoutType currentLayoutType = SelectionAdapter.LayoutType.fromValue(appPrefs.getCollectionLayoutType());
            if (currentLayoutType != layoutType) {
                // The pending saved state belongs to the previous manager type, so it is
                // discarded.
                restoreLayoutPending = false;
                layoutType = currentLayoutType;
                configureLayoutManager();
                if (adapter != null) {
                    adapter.setLayoutType(layoutType);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView, which supplies the recycler this needs.
        configureLayoutManager();

        RecyclerView recycler = getRecycler();
        recycler.setAdapter(adapter);

        if (view != null) {
            FabSpec[] specs = getFabSpecs();
            if (specs != null && specs.length > 0) {
                final View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any button or label click ends selection mode first.
                        finishActionMode();

                        // A lone button acts directly without expanding.
                        if (fabs.length == 1) {
                            onActionButtonClicked(fabs[0].getId());
                            return;
                        }

                        // The main button hides and the overlay appears at once; 300ms later the
                        // slaves and labels appear and the flag is set, after rechecking that the
                        // view still exists.
                        if (v.getId() == fabs[0].getId()) {
                            fabs[0].hide();

                            if (overlayView != null) {
                                overlayView.setVisibility(View.VISIBLE);
                            }

                            // Show the slave FABs after a short delay.
                            View boardView = getView();
                            if (boardView != null) {
                                boardView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        View boardView = getView();
                                        if (boardView != null) {
                                            for (int i = 1; i < fabs.length; i++) {
                                                fabs[i].show();
                                                if (fabLabels[i] != null) {
                                                    fabLabels[i].startAnimation(AnimationUtils.loadAnimation(boardView.getContext(), R.anim.fab_fade_in));
                                                    fabLabels[i].setVisibility(View.VISIBLE);
                                                }
                                            }
                                            slaveFabsVisible = true;
                                        }
                                    }
                                }, 300);
                            }
                        } else {
                            // Handle a slave FAB click.
                            View target = v;

                            // A label click is mapped to the button whose label id matches; if
                            // none matches, the label's own id is reported.
                            if (v instanceof TextView) {
                                // Find the FAB this label is targeting.
                                for (int i = 0; i < fabs.length; i++) {
                                    if (fabs[i].getLabelResourceId() == v.getId()) {
                                        target = fabs[i];
                                        break;
                                    }
                                }
                            }

                            onActionButtonClicked(target.getId());

                            // Hide the slave FABs after a short delay.
                            View boardView = getView();
                            if (boardView != null) {
                                // After 300ms, clearing the flag lets updateFabVisibility(false)
                                // show the main button and hide the slaves, labels and overlay.
                                boardView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        slaveFabsVisible = false;
                                        updateFabVisibility(false);
                                    }
                                }, 300);
                            }
                        }
                    }
                };

                // The listener reads fabs only when clicked, which is after these arrays are
                // filled.
                fabLabels = new TextView[specs.length];
                fabs = new ActionButton[specs.length];

                for (int i = 0; i < specs.length; i++) {
                    // Each spec's id must name an ActionButton in this view; a label id of 0 means
                    // no label.
                    fabs[i] = (ActionButton) view.findViewById(specs[i].buttonId);

                    int labelResourceId = fabs[i].getLabelResourceId();
                    if (labelResourceId == 0)
                        fabLabels[i] = null;
                    else {
                        fabLabels[i] = (TextView) view.findViewById(labelResourceId);
                        fabLabels[i].setOnClickListener(listener);
                    }

                    if (i == 0) {
                        fabs[0].setShowAnimation(ActionButton.Animations.ROLL_FROM_DOWN);
                        fabs[0].setHideAnimation(ActionButton.Animations.ROLL_TO_DOWN);
                    } else {
                        fabs[i].setShowAnimation(ActionButton.Animations.SCALE_UP);
                        fabs[i].setHideAnimation(ActionButton.Animations.SCALE_DOWN);
                    }
                    fabs[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), specs[i].iconResId, null));

                    fabs[i].setOnClickListener(listener);
                }

                overlayView = view.findViewById(R.id.half_transparent_view);
                if (overlayView != null) {
                    overlayView.setOnTouchListener(
                            new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Only the down event collapses and is consumed; other events
                                    // are not handled.
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        collapseSlaveFabs();
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            }
                    );
                }

                // Set initial FAB visibility for the main FAB.
                updateFabVisibility(savedInstanceState == null);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

}
