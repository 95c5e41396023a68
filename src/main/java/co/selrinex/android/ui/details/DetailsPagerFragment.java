/*
 * Pages through the details of entities for one of six list types, and keeps one PagerState per
 * type: its id list, its selection manager, the parent entity it is scoped to and whether it is
 * loading. onCreate starts one id loader per type, and each onLoadFinished stores the new ids,
 * passing them to the EntityDetailsPagerAdapter only for the type being paged. EventBus events and
 * view spec changes force those loaders to run again. Hosts call showDetails, which may be delayed
 * 300 ms, and it goes through refreshPage, showPage and selectItem to switch the visible list or
 * show the empty layout. onCreate must run before onCreateView, because the view pager takes the
 * adapter created there.
 */
package co.selrinex.android.ui.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import co.selrinex.android.R;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.util.AnalyticsTracker;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.operation.ItemSelection;
import co.selrinex.android.operation.LabelsOperation;
import co.selrinex.android.operation.LabelsOperationType;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.adapter.EntityDetailsPagerAdapter;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment;
import co.selrinex.android.ui.details2.ItemPriorityReminderCard;
import co.selrinex.android.ui.helpers.AnimationHelper;
import co.selrinex.android.ui.helpers.DrawerAnalytics;
import co.selrinex.android.ui.layouts.EmptyDetailsLayout;
import co.selrinex.android.ui.layouts.MyBottomToolbar;
import co.selrinex.android.ui.loader.IdListLoader;
import co.selrinex.android.ui.loader.IdListLoader2;
import co.selrinex.android.ui.loader.IdsByKeyLoader;
import co.selrinex.android.ui.loader.IdsLoader;
import co.selrinex.android.ui.loader.SingleEntityLoader;
import co.selrinex.android.ui.loader.TaskIdListLoader;
import co.selrinex.android.ui.loader.TripleEntityLoader;
import co.selrinex.android.ui.loader.TripleIdsLoader;
import co.selrinex.android.ui.selection.AllSelectionManager;
import co.selrinex.android.ui.selection.LabelSelectionManager;
import co.selrinex.android.ui.selection.NoneSelectionManager;
import co.selrinex.android.ui.selection.ProjectItemsSelectionManager;
import co.selrinex.android.ui.selection.ProjectsSelectionManager;
import co.selrinex.android.ui.selection.SelectionManager;
import co.selrinex.android.ui.selection.TasksSelectionManager;
import co.selrinex.android.ui.viewpager.ViewPagerEx;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DetailsPagerFragment extends TransitionFragment implements LoaderManager.LoaderCallbacks<List<Long>>, ItemPriorityReminderCard.ItemCardListener, DrawerAnalytics.VisibilityListener, ViewSpecManager.ViewSpecListener {
    /**
     * Size of pagerStates. Types are looked up by ordinal, so any type whose ordinal is at least
     * this value has no PagerState, and the getters return null for it.
     */
    private static final int TOP_LEVEL_PAGES = 6;
    /**
     * When true, showDetails does not act at once. It queues a DelayedSelection, and that task
     * clears this flag before it replays the call.
     */
    private boolean deferSelections = false;

    public interface PagerCallbacks extends DetailsCallbacks {
        void onDetailsItemRemoved(long id, ListType returnTo);

        void onItemAdded(ItemType type, long id, ListType from);

        void onItemLoaded(long id, ListType returnTo);

        void onItemChanged(ItemType type, long id, ListType from);

        void onItemEdited(ItemType type, long id, ListType from);

        void onItemCreated(ItemType type, long id, ListType from);
    }

    public interface DetailsCallbacks {
        void onDetailsStateChanged(ItemType type, long id, AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState state);

        void onItemToggled(ItemType type, long id, boolean completed);

        void onPageSelected(ListType type, ItemState entity, int position, final long itemId, boolean animated);

        void onPageLayoutChanged(ListType type, ItemState entity, Rect rect);
    }

    /**
     * Per-list-type paging state. ids stays null until its loader delivers, and loading stays true
     * until onLoadFinished or onLoaderReset runs for that loader.
     */
    static class PagerState {
        SelectionManager selector;
        List<Long> ids = new ArrayList<>();
        /**
         * Parent entity that a non-top-level list is scoped to. While it is null, that list's
         * loader is not forced by onEvent or notifyEventToTypes.
         */
        private ItemState details = null;
        private boolean loading = true;
        private boolean stale = false;

        private PagerState() {
            //Empty.
        }
    }

    /**
     * Indexed by ListType ordinal, so pagerStates[ListType.TASKS.ordinal()] holds the task list
     * state.
     */
    PagerState pagerStates[] = new PagerState[TOP_LEVEL_PAGES];
    ViewPagerEx viewPager = null;
    private EmptyDetailsLayout emptyLayout = null;
    EntityDetailsPagerAdapter adapter = null;
    FragmentPagerAdapter fragmentPagerAdapter = null;
    /**
     * Position last set by selectItem when an id matched the page at that position.
     */
    int currentPosition = 0;
    /**
     * List type the adapter is currently paging. refreshPage updates it, and onCreate restores it
     * from PAGING_MODE.
     */
    ListType pagingMode = ListType.INVALID;
    PagerCallbacks listener = null;
    int lastPosition = 0;
    private Rect bounds = null;
    private boolean smoothScroll = false;
    /**
     * Set when a new-entity edit is canceled. The next animated showDetails then takes showPage,
     * or the forced refresh in showPage, instead of a plain refreshPage, and the flag is cleared
     * afterwards.
     */
    private boolean skipAnimation = false;
    androidx.viewpager.widget.ViewPager.OnPageChangeListener pageChangeListener = null;
    private Handler handler = new Handler();
    /**
     * True only while showPage calls selectItem. It makes a missing selection fall to the animated
     * empty screen rather than the clear-then-empty mode.
     */
    private boolean refreshing = false;
    /**
     * Paging mode handed in before the view exists, and used by onViewCreated to tint the empty
     * layout and pick its first mode.
     */
    private ListType savedPagingMode = ListType.INVALID;
    private boolean pendingFlag = false;
    /**
     * Kept so that onStateChanged does not show the toolbar again while the host has hidden it.
     */
    private boolean toolbarHidden = false;
    /**
     * Last details state reported for the current page. showEmptyState reads it to decide whether
     * the toolbar comes back when the pager is shown again.
     */
    private AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState entityState = AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_INVALID;
    /**
     * At most one queued selection. A newer showDetails during deferral replaces it, and onDestroy
     * removes it.
     */
    private DelayedSelection pendingSelection = null;
    Bundle intentExtras;
    private MyBottomToolbar bottomToolbar = null;

    public DetailsPagerFragment() {
        // Each index whose value equals one of the six list type ordinals gets a named selector
        // with a ModeCallbacks listener bound to that index. Any other index keeps a null selector
        // because of the continue.
        for (int i = 0; i < TOP_LEVEL_PAGES; i++) {
            pagerStates[i] = new PagerState();
            // Null rather than an empty list marks the list as not loaded yet, which
            // onLoadFinished uses when it compares the new list with the old one.
            pagerStates[i].ids = null;

            if (i == ListType.MEMOS.ordinal()) {
                pagerStates[i].selector = new AllSelectionManager("DETAILS_PAGER_MEMO_SELECTOR");
            } else if (i == ListType.REMINDERS.ordinal()) {
                pagerStates[i].selector = new NoneSelectionManager("DETAILS_PAGER_REMINDER_SELECTOR");
            } else if (i == ListType.TASKS.ordinal()) {
                pagerStates[i].selector = new TasksSelectionManager("DETAILS_PAGER_TASK_SELECTOR");
            } else if (i == ListType.PROJECTS.ordinal()) {
                pagerStates[i].selector = new ProjectsSelectionManager("DETAILS_PAGER_PROJECT_SELECTOR");
            } else if (i == ListType.PROJECT_ITEMS.ordinal()) {
                pagerStates[i].selector = new ProjectItemsSelectionManager("DETAILS_PAGER_PROJECT_ITEMS_SELECTOR");
            } else if (i == ListType.LABEL_ITEMS.ordinal()) {
                pagerStates[i].selector = new LabelSelectionManager("DETAILS_PAGER_LABEL_ITEMS_SELECTOR");
            } else {
                //EMPTY!
                continue;
            }

            pagerStates[i].selector.setListener(new ModeCallbacks(DetailsPagerFragment.this, i));
        }
    }

    /**
     * Toggles between the pager and the empty layout. When the pager is shown, the bottom toolbar
     * comes back only if the last reported state was SHOW.
     */
    private void showEmptyState(boolean empty) {
        if (empty) {
            viewPager.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            bottomToolbar.setVisibility(entityState == AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_SHOW ? View.VISIBLE : View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when no details fragment is current. Otherwise the result comes from
     * cancelEditing, which lets the host decide whether the up action was consumed.
     */
    public boolean navigateUp() {
        AbstractEntityDetailsFragment currentFragment = adapter.getCurrentFragment();
        return currentFragment != null ? currentFragment.cancelEditing() : false;
    }

    public int getCurrentSaveState() {
        AbstractEntityDetailsFragment currentFragment = adapter.getCurrentFragment();
        // Returns 0 when there is no current fragment.
        return currentFragment != null ? currentFragment.computeSaveState() : 0;
    }

    private boolean isViewReady() {
        return getView() != null;
    }

    public void deferSelections() {
        deferSelections = true;
    }

    /**
     * A queued DelayedSelection is removed first so it cannot call showDetails afterwards. Then
     * the registrations made in onCreate() are undone.
     */
    @Override
    public void onDestroy() {
        if (pendingSelection != null) {
            handler.removeCallbacks(pendingSelection);
        }

        EventBus.getDefault().unregister(this);
        ViewSpecManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = null;
        adapter = null;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Selectors are enabled only between this and onStop(), and the refresh is posted so it runs after
     * pending view work.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Enabling is paired with disabling in onStop, so selectors receive changes only while the
        // fragment is started.
        for (int i = 0; i < TOP_LEVEL_PAGES; i++) {
            pagerStates[i].selector.setEnabled(true);
        }

        if (isViewReady()) {
            getView().post(new RefreshTask(this));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (int i = 0; i < TOP_LEVEL_PAGES; i++) {
            pagerStates[i].selector.setEnabled(false);
        }
    }

    @Override
    public Loader<List<Long>> onCreateLoader(int i, Bundle bundle) {
        ViewSpecManager vsm = ViewSpecManager.getInstance();
        Loader<List<Long>> cursorLoader = null;

        switch (i) {
            case 2:
                cursorLoader = new IdsByKeyLoader(getActivity(), vsm.findSpec(ViewSpecManager.FLAG_SPEC_MEMOS));
                break;

            case 4:
                cursorLoader = new IdListLoader2(getActivity(), vsm.findSpec(ViewSpecManager.FLAG_SPEC_TASKS));
                break;

            case 6:
                cursorLoader = new IdsLoader(getActivity(), vsm.findSpec(ViewSpecManager.FLAG_SPEC_PROJECTS));
                break;

            case 8:
                cursorLoader = new TaskIdListLoader(getActivity(), vsm.findSpec(ViewSpecManager.FLAG_SPEC_REMINDERS));
                break;

            case 9:
                cursorLoader = new TripleIdsLoader(getActivity(), (ReminderItem) vsm.findSpec(ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_ACTIVE), (ReminderItem) vsm.findSpec(ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_ARCHIVED), (ReminderItem) vsm.findSpec(ViewSpecManager.FLAG_SPEC_PROJECT_ITEM_COMPLETED), -1L);
                break;

            case 10:
                cursorLoader = new IdListLoader(getActivity(), (DefaultItem) vsm.findSpec(ViewSpecManager.FLAG_SPEC_LABEL_ITEM_ACTIVE), (DefaultItem) vsm.findSpec(ViewSpecManager.FLAG_SPEC_LABEL_ITEM_ARCHIVED), (DefaultItem) vsm.findSpec(ViewSpecManager.FLAG_SPEC_LABEL_ITEM_COMPLETED), -1L);
                break;

            default:
                break;

        }

        return cursorLoader;
    }

    public void onEvent(PendingOperation op) {
        int resourceId = 0;
        ArrayList<ListType> typesToNotify;

        // A toast is shown only for a create of exactly one item. isReloadRequired picks success
        // or error, and an item that is neither a memo nor a task gets the project message.
        if (op.getOperationType() == OperationType.OPERATION_TYPE_CREATE && op.getIds().size() == 1) {
            if (op.isReloadRequired()) {
                if (op.isMemo()) {
                    resourceId = R.string.creation_memo_success;
                    AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvent.EVENT_MEMO_CREATED);
                } else if (op.isTask()) {
                    resourceId = R.string.creation_task_success;
                    AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvent.EVENT_TASK_CREATED);
                } else {
                    resourceId = R.string.creation_project_success;
                    AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvent.EVENT_PROJECT_CREATED);
                }
            } else {
                if (op.isMemo()) {
                    resourceId = R.string.creation_memo_error;
                } else if (op.isTask()) {
                    resourceId = R.string.creation_task_error;
                } else {
                    resourceId = R.string.creation_project_error;
                }
            }

            Toast.makeText(getActivity(), getResources().getString(resourceId), Toast.LENGTH_LONG).show();
        }

        // Finalized deletes reload nothing. A memo change reloads memos and queues LABEL_ITEMS. A
        // task or project change reloads tasks and queues label items, project items and
        // reminders. A project change also reloads projects.
        if (op.isReloadRequired() && op.getOperationType() != OperationType.OPERATION_TYPE_DELETE_FINALIZED) {
            typesToNotify = new ArrayList<>();

            if (op.isMemo()) {
                pagerStates[ListType.MEMOS.ordinal()].selector.onEntityChanged(op);
                getLoaderManager().getLoader(2).forceLoad();
                typesToNotify.add(ListType.LABEL_ITEMS);
            }

            if (op.isTask() || op.isProject()) {
                pagerStates[ListType.TASKS.ordinal()].selector.onEntityChanged(op);
                getLoaderManager().getLoader(4).forceLoad();
                typesToNotify.add(ListType.LABEL_ITEMS);
                typesToNotify.add(ListType.PROJECT_ITEMS);
                typesToNotify.add(ListType.REMINDERS);
            }

            if (op.isProject()) {
                pagerStates[ListType.PROJECTS.ordinal()].selector.onEntityChanged(op);
                getLoaderManager().getLoader(6).forceLoad();
            }

            if (typesToNotify.size() > 0) {
                // When one operation is both a memo and a task, LABEL_ITEMS is in the list twice
                // and is notified twice. REMINDERS is top-level, so it is always reloaded.
                for (ListType lt : typesToNotify) {
                    if (lt == ListType.REMINDERS) {
                        pagerStates[ListType.REMINDERS.ordinal()].selector.onEntityChanged(op);
                        getLoaderManager().getLoader(8).forceLoad();
                    } else {
                        PagerState state = pagerStates[lt.ordinal()];

                        // non-top-level lists are reloaded only once their details are known
                        if (state.details != null) {
                            state.selector.onEntityChanged(op);
                            getLoaderManager().getLoader(toButtonId(lt)).forceLoad();
                        }
                    }
                }
            }
        }
    }

    public void onEventMainThread(ItemSelection selection) {
        selection.getTypeMask();

        // Memos are not in this list. The selection is forwarded to the selectors only when it
        // carries a non-project flag; otherwise the loaders are only forced to reload.
        if (selection.hasAnyFlag()) {
            ListType typesToNotify[] = {ListType.TASKS, ListType.PROJECTS, ListType.REMINDERS, ListType.PROJECT_ITEMS, ListType.LABEL_ITEMS};
            notifyEventToTypes(typesToNotify, selection.hasNonProjectFlag() ? selection : null);
        }

        // The adapter is null between onDestroyView and the next view, so details are refreshed
        // only while a view exists.
        if (adapter != null) {
            adapter.refreshDetails();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        AbstractEntityDetailsFragment currentFragment = adapter.getCurrentFragment();

        if (currentFragment != null) {
            currentFragment.setKeyboardVisible(visible);
        }
    }

    public void setSmoothScroll(boolean smooth) {
        smoothScroll = smooth;
    }

    /**
     * Also stored so onStateChanged keeps the toolbar hidden.
     */
    public void setToolbarHidden(boolean hidden) {
        // Sets the toolbar visibility directly, without checking entityState. A later
        // onStateChanged or showEmptyState applies the state again.
        toolbarHidden = hidden;
        if (hidden) {
            bottomToolbar.setVisibility(View.GONE);
        } else {
            bottomToolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Rect defaultBounds() {
        return bounds;
    }

    /**
     * Maps a list type to its loader id, for example PROJECT_ITEMS to 9. It is the inverse of
     * typeFromButtonId and returns -1 for any type without a loader.
     */
    private int toButtonId(ListType listType) {
        int button = -1;

        switch (listType) {
            case MEMOS:
                button = 2;
                break;

            case TASKS:
                button = 4;
                break;

            case PROJECTS:
                button = 6;
                break;

            case REMINDERS:
                button = 8;
                break;

            case PROJECT_ITEMS:
                button = 9;
                break;

            case LABEL_ITEMS:
                button = 10;
                break;

            default:
                break;
        }

        return button;
    }

    ItemState getDetailsForType(ListType type) {
        // Returns null for types beyond the six paged ones, so callers must handle null details.
        return type.ordinal() < TOP_LEVEL_PAGES ? pagerStates[type.ordinal()].details : null;
    }

    private List<Long> getIdsForType(ListType type) {
        return type.ordinal() < TOP_LEVEL_PAGES ? pagerStates[type.ordinal()].ids : null;
    }

    SelectionManager getSelectorForType(ListType type) {
        return type.ordinal() < TOP_LEVEL_PAGES ? pagerStates[type.ordinal()].selector : null;
    }

    /**
     * Maps a loader id back to its list type. Unknown ids give INVALID, which the loader callbacks
     * use to ignore them.
     */
    private ListType typeFromButtonId(int id) {
        ListType type = ListType.INVALID;

        switch (id) {
            case 2:
                type = ListType.MEMOS;
                break;

            case 4:
                type = ListType.TASKS;
                break;

            case 6:
                type = ListType.PROJECTS;
                break;

            case 8:
                type = ListType.REMINDERS;
                break;

            case 10:
                type = ListType.LABEL_ITEMS;
                break;

            case 9:
                type = ListType.PROJECT_ITEMS;
                break;

            default:
                break;
        }

        return type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Selectors and paging mode are restored before the loaders start, so the first
        // onLoadFinished sees the restored mode and selection.
        if (savedInstanceState != null) {
            for (int i = 0; i < TOP_LEVEL_PAGES; i++) {
                pagerStates[i].selector.restoreState(savedInstanceState);
            }

            pagingMode = ListType.values()[savedInstanceState.getInt("PAGING_MODE")];
        }

        LoaderManager manager = getLoaderManager();

        // The six ids used here are the only ones onCreateLoader and typeFromButtonId know.
        manager.initLoader(2, null, this);
        manager.initLoader(8, null, this);
        manager.initLoader(4, null, this);
        manager.initLoader(6, null, this);
        manager.initLoader(9, null, this);
        manager.initLoader(10, null, this);

        FragmentManager childFM = getChildFragmentManager();

        // Created here rather than in onCreateView so that the adapter can restore its own state
        // from the same bundle below.
        adapter = new EntityDetailsPagerAdapter(childFM, this);

        fragmentPagerAdapter = new ContentPagerAdapter(DetailsPagerFragment.this, childFM);

        if (savedInstanceState != null) {
            adapter.restoreState(savedInstanceState);
        }


        // This registration and the spec listener below are removed in onDestroy.
        EventBus.getDefault().register(this);

        ViewSpecManager.getInstance().addListener(this, ViewSpecManager.FLAG_SPEC_ALL);

        // transition:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, a SharedElementMapper is installed as the activity's exit
            // shared-element callback.
            getActivity().setExitSharedElementCallback(new SharedElementMapper(this));
        }

    }

    public void setSavedPagingMode(ListType savedPagingMode) {
        this.savedPagingMode = savedPagingMode;
    }

    public void handleIntent(Intent intent) {
        // Copies the extras into a new Bundle and then forwards the intent to the current details
        // page, if there is one.
        intentExtras = new Bundle(intent.getExtras());

        AbstractEntityDetailsFragment currentFragment = adapter.getCurrentFragment();

        if (currentFragment != null) {
            currentFragment.handleIntent(intent);
        }

    }

    @Override
    public void onArchive(ItemType type, long id) {
        if (listener != null) {
            listener.onItemCreated(type, id, pagingMode);
        }
    }

    /**
     * Keys and order must mirror the restore in onCreate(): selectors, PAGING_MODE, then the adapter.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        for (int i = 0; i < TOP_LEVEL_PAGES; i++) {
            pagerStates[i].selector.saveState(outState);
        }

        outState.putInt("PAGING_MODE", pagingMode.ordinal());

        adapter.saveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (adapter != null) {
            // Page fragments are told they are not user-visible while this fragment is hidden.
            adapter.setUserVisible(!hidden);
        }

        if (viewPager != null) {
            // The adapter swap is posted so that it runs after the current layout pass.
            viewPager.post(new AdapterSwapTask(this, hidden));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for drawer visibility so that onVisibilityChanged can pass the keyboard state
        // to the current page.
        DrawerAnalytics.setVisibilityListener(getActivity(), this);
    }

    @Override
    public void onAttach(Activity activity) {
        // Verify that the host activity implements the callback interface
        listener = (PagerCallbacks) activity;
        // The cast throws ClassCastException when the host activity does not implement
        // PagerCallbacks.
        super.onAttach(activity);
    }

    @Override
    public void onLoadFinished(Loader<List<Long>> cursorLoader, List<Long> longs) {
        boolean dataHasChanged;

        // The loader id says which list type this result belongs to. Ids that map to INVALID are
        // ignored.
        ListType type = typeFromButtonId(cursorLoader.getId());

        if (type != ListType.INVALID) {
            int index = type.ordinal();
            boolean isNewList = longs == null || longs.isEmpty();
            boolean isPreviousListEmpty = pagerStates[index].ids == null || pagerStates[index].ids.isEmpty();
            // The comparison is by reference, not by content. A null list replaced by an empty one
            // is not a change, since both are empty. A new list object with the same ids, such as
            // [1, 2] again, counts as a change.
            dataHasChanged = pagerStates[index].ids != longs && !(isNewList && isPreviousListEmpty);
            pagerStates[index].ids = longs;

            // The adapter is updated only for the list being paged, and not while it is showing a
            // new entity, so that an item still being created is not replaced.
            if (dataHasChanged && pagingMode == type && !adapter.hasNewEntityType()) {
                adapter.setEntityList(longs, pagingMode, pagerStates[index].details);
            }

            pagerStates[index].loading = false;

            if (dataHasChanged) {
                // The selector reconciles its selected id and position with the new list only when
                // the data changed.
                pagerStates[index].selector.updateSelection();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Long>> cursorLoader) {
        ListType type = typeFromButtonId(cursorLoader.getId());

        if (type != ListType.INVALID) {
            int index = type.ordinal();
            // Clearing ids and loading makes the list count as loaded and empty. If it is the
            // paged list, the adapter is emptied as well.
            pagerStates[index].ids = null;
            pagerStates[index].loading = false;

            if (adapter != null && pagingMode == type) {
                adapter.setEntityList(null, pagingMode, pagerStates[index].details);
            }
        }
    }

    @Override
    public void onSpecsChanged(int types) {
        // Each changed spec flag is handled on its own. Top-level flags swap the spec on a
        // single-spec loader. The other flags set one of the three specs on the loader that
        // combines them.
        int flags[] = ViewSpecManager.splitFlags(types);
        LoaderManager manager = getLoaderManager();

        for (int flag : flags) {
            // Flags with no loader map to -1. In the top-level branch they are skipped.
            int loaderId = toPagerIndex(flag);
            boolean topLevel = ViewSpecManager.isTopLevelFlag(flag);

            if (topLevel) {
                if (loaderId != -1) {
                    ScheduledItem spec = ViewSpecManager.getInstance().findSpec(flag);
                    SingleEntityLoader loader = (SingleEntityLoader) manager.getLoader(loaderId);

                    if (loader != null) {
                        loader.setOperation(spec);
                        loader.forceLoad();
                    }

                }
            } else {
                ScheduledItem spec = ViewSpecManager.getInstance().findSpec(flag);
                TripleEntityLoader loader = (TripleEntityLoader) manager.getLoader(loaderId);

                if (loader != null) {
                    loader.setEntity(flag, spec);
                    loader.forceLoad();
                }
            }
        }

        if (adapter != null) {
            adapter.refreshDetails();
        }
    }

    // maps a view spec flag to the id of the loader that depends on it
    private int toPagerIndex(int type) {
        // Flags 1, 2, 4 and 8 each map to a single loader (2, 8, 4, 6). Flags 16, 32 and 64 share
        // loader 9, and flags 128, 256 and 512 share loader 10, so flag 32 gives 9. Any other flag
        // gives -1.
        int result = -1;

        switch (type) {
            case 1:
                result = 2;
                break;

            case 2:
                result = 8;
                break;

            case 4:
                result = 4;
                break;

            case 8:
                result = 6;
                break;

            case 16:
            case 32:
            case 64:
                result = 9;
                break;

            case 128:
            case 256:
            case 512:
                result = 10;
                break;

            default:
                break;
        }

        return result;
    }

    private void applyTint(ListType type) {
        int color;

        if (emptyLayout != null) {
            // A type with no specific color (0) leaves the current tint in place.
            if ((color = ListType.getSpecificColor(type)) != 0) {
                emptyLayout.setColor(getResources().getColor(color));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // While the adapter is creating a new entity, the empty layout is not forced over it.
        if (!adapter.hasNewEntityType()) {
            EmptyDetailsLayout.EmptyDetailsLayoutMode mode = EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_EMPTY_SCREEN;

            if (savedInstanceState == null) {
                // Only a fresh start uses the mode handed in by the host. LABELS shows the empty
                // screen and any other valid mode shows loading, because its ids have not arrived
                // yet.
                if (savedPagingMode != ListType.INVALID) {
                    applyTint(savedPagingMode);
                    mode = savedPagingMode != ListType.LABELS ? EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_LOADING : EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_EMPTY_SCREEN;
                }
            }

            emptyLayout.setEmptyDetailsLayoutMode(mode, false);
            showEmptyState(true);
        }
    }


    @Override
    public void showCardAt(ListType type, ItemState entityComplex, Rect bounds) {
        if (listener != null) {
            listener.onPageLayoutChanged(type, entityComplex, bounds);
        }
    }


    @Override
    public void onStateChanged(ItemType type, long id, AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState state) {
        // Only state changes from the page showing the current item, or from a new-entity page,
        // are applied. Late reports from pages the user has swiped past are ignored.
        if (adapter.hasNewEntityType() || id == idAt(pagingMode, viewPager.getCurrentItem())) {
            entityState = state;

            boolean visible;

            if (state == AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_SHOW && !toolbarHidden) {
                visible = true;
            } else {
                visible = false;
            }

            bottomToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);

            // Paging is disabled while editing, so the user cannot swipe away from unsaved
            // changes.
            boolean enabled = state != AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_EDIT;
            viewPager.setPagingEnabled(enabled);

            // A canceled new entity makes the next animated selection skip the refreshPage
            // animation.
            if (state == AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_NEW_CANCELED) {
                skipAnimation = true;
            } else if (state == AbstractEntityDetailsFragment.DetailsListener.DetailsFragmentState.ENTITY_DETAILS_FRAGMENT_STATE_EDIT_DONE) {
                // reset selection and page:
                ListType type1 = adapter.getPagingMode();

                if (type1 != ListType.INVALID) {
                    // After an edit is saved, the selection of the list being paged is cleared.
                    // Its page is then reloaded with a forced refresh, and the empty layout is set
                    // to the clear mode.
                    getSelectorForType(type1).reset();

                    refreshPage(type1, true);
                    emptyLayout.setEmptyDetailsLayoutMode(EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_SHOW_CLEAR, false);
                }
            }

            if (listener != null) {
                listener.onDetailsStateChanged(type, id, state);
            }
        }
    }

    @Override
    public void onDiscard(ItemType type, long id, boolean completed) {
        if (listener != null) {
            listener.onItemToggled(type, id, completed);
        }
    }

    @Override
    public void onDelete(ItemType type, long id) {
        if (listener != null) {
            listener.onItemChanged(type, id, pagingMode);
        }
    }

    @Override
    public void onRestore(ItemType type, long id) {
        if (listener != null) {
            listener.onItemEdited(type, id, pagingMode);
        }
    }

    @Override
    public void openEntityEditor(ItemType type, long id) {
        if (listener != null) {
            listener.onItemAdded(type, id, pagingMode);
        }
    }

    @Override
    public void onReminderSnoozed(long id) {
        if (listener != null) {
            listener.onDetailsItemRemoved(id, pagingMode);
        }
    }

    @Override
    public void onReminderDismissed(long id) {
        if (listener != null) {
            listener.onItemLoaded(id, pagingMode);
        }
    }

    @Override
    public void onMenuItemsUpdated(List<Integer> withResources, List<Integer> withoutResources) {
        // The current page's menu options are shown on the bottom toolbar.
        bottomToolbar.setMenuOptions(withResources, withoutResources);
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }


    public void showDetails(final ListType pagingType, final ItemState detailsForPage, boolean selectionAnimated, int position, long itemId) {
        // A call made before the fragment is attached is dropped and not queued.
        if (!isAdded()) {
            return;
        }

        if (!this.deferSelections) {
            boolean triggerRefresh = false;
            SelectionManager selectionManager = getSelectorForType(pagingType);
            boolean topLevel = ListType.isTopLevel(pagingType);

            // A non-top-level list needs a parent entity. Without one the call is ignored,
            // including the selection.
            if (!topLevel) {
                if (detailsForPage == null) {
                    return;
                }

                ItemState currentDetailsData = getDetailsForType(pagingType);
                PagerState state = pagerStates[pagingType.ordinal()];
                state.details = detailsForPage;

                // When the parent changes, for example from project 5 to project 7, the old ids
                // are dropped and loading is set. The selection is reset, and the loader is
                // rescoped to 7 with setSinceId and forced to run.
                if (currentDetailsData == null || currentDetailsData.getEntityId() != detailsForPage.getEntityId()) {
                    state.ids = null;
                    state.stale = false;
                    state.loading = true;
                    selectionManager.reset();
                    Loader<List<Long>> idLoader = getLoaderManager().getLoader(toButtonId(pagingType));

                    if (pagingType == ListType.PROJECT_ITEMS) {
                        TripleIdsLoader tripleLoader = (TripleIdsLoader) idLoader;
                        tripleLoader.setSinceId(detailsForPage.getEntityId());
                    } else if (pagingType == ListType.LABEL_ITEMS) {
                        IdListLoader listLoader = (IdListLoader) idLoader;
                        listLoader.setSinceId(detailsForPage.getEntityId());
                    }

                    idLoader.forceLoad();
                    triggerRefresh = true;
                }
            }

            // The selection is stored even when no page switch follows. Listeners are notified
            // only if it differs from the current one.
            if (selectionManager != null) {
                selectionManager.setSelection(itemId, position, SelectionManager.NotifyCondition.NOTIFY_CONDITION_WHEN_SELECTION_CHANGES);
            }

            if (selectionAnimated) {
                // While a new entity is shown, skipAnimation picks showPage or a plain refreshPage
                // and is then cleared.
                if (adapter != null && adapter.hasNewEntityType()) {
                    if (skipAnimation) {
                        showPage(pagingType);
                    } else {
                        refreshPage(pagingType, false);
                    }

                    skipAnimation = false;
                } else if (pagingType != pagingMode) {
                    if (!topLevel && triggerRefresh) {
                        refreshPage(pagingType, true);
                    } else {
                        showPage(pagingType);
                    }
                }
            }
        } else {
            if (pendingSelection != null) {
                handler.removeCallbacks(pendingSelection);
                pendingSelection = null;
            }

            // Only the latest deferred request survives. Earlier ones are removed from the handler
            // before the new one is posted.
            pendingSelection = new DelayedSelection(pagingType, detailsForPage, selectionAnimated, position, itemId);

            handler.postDelayed(pendingSelection, 300);
        }
    }

    public void updateAdapterPage(ListType pagingType, ItemType itemType, ItemState details) {
        // A new-entity page is started only when it belongs to the list being paged.
        if (pagingMode == pagingType) {
            showEmptyState(false);
            adapter.startNewEntity(pagingType, itemType, details);
            skipAnimation = false;
        }
    }

    /**
     * For the paged list the adapter's own positions are used. Other lists use their stored ids.
     * Either way the result is -1 when the id or the list is missing.
     */
    int positionOfId(ListType pagingType, long id) {
        int index;
        int pos = -1;

        if (pagingMode == pagingType && adapter != null) {
            if ((index = adapter.getPositionForId(id)) == -1) {
                return pos;
            }
        } else {
            List<Long> listIds = getIdsForType(pagingType);

            if (listIds == null) {
                return pos;
            }

            if ((index = listIds.indexOf(id)) == -1) {
                return pos;
            }
        }

        return index;
    }

    /**
     * Returns one position per id, in the same order, with -1 for ids that are not found. The
     * paged list is looked up in the adapter and other lists in their stored ids.
     */
    List<Integer> indexesOf(ListType type, List<Long> ids) {
        int pos;
        List<Integer> result = null;

        if (pagingMode == type && adapter != null) {
            int count = ids.size();
            result = new ArrayList<>(count);

            for (int i = 0; i < count; ++i) {
                pos = adapter.getPositionForId(ids.get(i));
                result.add(pos != -1 ? pos : -1);
            }

        } else {
            result = CollectionConverters.positionsOf(ids, getIdsForType(type), -1);
        }

        return result;
    }

    long idAt(ListType type, int pos) {
        List<Long> ids = getIdsForType(type);
        // Returns -1 when the list is not loaded or the position is out of range.
        return ids != null && pos >= 0 && pos < ids.size() ? ids.get(pos) : -1l;
    }

    public void onUndoBarSlide(float alpha) {
        // The value is applied as the toolbar's vertical offset. On API 11 and later this is a
        // translation property, and on older releases a translate animation is used instead.
        if (Build.VERSION.SDK_INT >= 11) {
            ViewCompat.setTranslationY(bottomToolbar, alpha);
        } else {
            bottomToolbar.clearAnimation();
            AnimationHelper.translateView(0.0f, alpha, 0l, bottomToolbar);
        }
    }

    void selectItem(ListType type, long id, int position) {
        // Details may be null for top-level types. They are passed to the host as they are.
        ItemState details = getDetailsForType(type);

        if (type == pagingMode) {
            List<Long> pageIds = getIdsForType(type);

            // The page is selected only when the stored id at that position is still the requested
            // id. A selection that is stale after a reload falls to the empty-state branch.
            boolean selectIt = position != -1 && pageIds != null && position >= 0 && position < pageIds.size() && pageIds.get(position) == id;

            if (selectIt) {
                showEmptyState(false);
                viewPager.setCurrentItem(position, smoothScroll);
                currentPosition = position;

                if (listener != null) {
                    listener.onPageSelected(pagingMode, details, position, id, false);
                }
            } else {
                if (adapter != null && adapter.hasNewEntityType()) {
                    showEmptyState(false);

                } else {
                    // The empty layout mode depends on the case. LABELS gets the empty screen. A
                    // list still loading shows the loader. A call from showPage, or a layout
                    // already showing the loader, fades to the empty screen. Anything else clears
                    // first and then shows the empty screen.
                    if (type == ListType.LABELS) {
                        emptyLayout.setEmptyDetailsLayoutMode(EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_EMPTY_SCREEN, false);
                    } else if (pagerStates[type.ordinal()].loading) {
                        emptyLayout.setEmptyDetailsLayoutMode(EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_LOADING, false);
                    } else if (refreshing || emptyLayout.getEmptyDetailsLayoutMode() == EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_LOADING) {
                        emptyLayout.setEmptyDetailsLayoutMode(EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_EMPTY_SCREEN, true);

                    } else {
                        emptyLayout.setEmptyDetailsLayoutMode(EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_SHOW_CLEAR_THEN_EMPTY_SCREEN, false);
                    }

                    showEmptyState(true);
                }

                if (listener != null) {
                    // Position -1 tells the host that no page is shown for this id.
                    listener.onPageSelected(type, details, -1, id, false);
                }
            }
        } else {
            // For a list other than the one being paged, the host is told without the pager
            // moving.
            listener.onPageSelected(type, details, position, id, false);
        }
    }

    public void onEvent(LabelsOperation op) {
        LabelsOperationType operationType = op.getType();

        // Only synced label updates or deletes refresh the visible details, because labels appear
        // inside them.
        if ((operationType == LabelsOperationType.LABELS_OPERATION_TYPE_DELETE
                || operationType == LabelsOperationType.LABELS_OPERATION_TYPE_UPDATE) && op.isSync()) {
            if (adapter != null) {
                adapter.refreshDetails();
            }
        }
    }

    private void refreshPage(ListType type, boolean refreshEntityTransition) {
        if (adapter != null) {
            applyTint(type);

            // A new-entity page is kept unless a forced refresh is requested. pagingMode is
            // updated anyway, as long as the adapter exists.
            if (!adapter.hasNewEntityType() || refreshEntityTransition) {
                adapter.setEntityList(getIdsForType(type), type, getDetailsForType(type));
                SelectionManager selector = getSelectorForType(type);
                // With no selector or no selected id, the empty layout is shown instead of the
                // pager. REMINDERS clears first and then shows the empty screen, while other lists
                // show the loader only while their ids are loading.
                boolean showLoader = selector == null || selector.getSelectedId() == -1;

                if (showLoader) {
                    EmptyDetailsLayout.EmptyDetailsLayoutMode mode;

                    if (type == ListType.LABELS) {
                        mode = EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_EMPTY_SCREEN;
                    } else if (type == ListType.REMINDERS) {
                        mode = EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_SHOW_CLEAR_THEN_EMPTY_SCREEN;
                    } else {
                        mode = pagerStates[type.ordinal()].loading ? EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_LOADING : EmptyDetailsLayout.EmptyDetailsLayoutMode.EMPTY_DETAILS_LAYOUT_MODE_EMPTY_SCREEN;
                    }

                    emptyLayout.setEmptyDetailsLayoutMode(mode, true);
                }

                showEmptyState(showLoader);
            }

            pagingMode = type;
        }
    }

    public void showPage(ListType type) {
        boolean showForLoad = false;
        // skipAnimation doubles as the force flag, so showing a page after a canceled new entity
        // replaces that page.
        refreshPage(type, skipAnimation);

        SelectionManager selector = getSelectorForType(type);
        int position = selector != null ? selector.getSelectedPosition() : -1;
        long id = selector != null ? selector.getSelectedId() : -1;
        List<Long> ids;


        // refreshing is left unset only for REMINDERS with ids already loaded, so selectItem uses
        // its clear-then-empty mode there.
        if (type != ListType.REMINDERS) {
            showForLoad = true;
        } else if ((ids = getIdsForType(ListType.REMINDERS)) == null || ids.size() == 0) {
            showForLoad = true;
        }

        if (showForLoad) {
            refreshing = true;
        }

        // pagingMode was just set by refreshPage, so selectItem takes its same-list branch
        // whenever the adapter existed.
        selectItem(pagingMode, id, position);

        if (showForLoad) {
            refreshing = false;
        }
    }

    private void notifyEventToTypes(ListType[] typesToNotify, ItemSelection selection) {
        for (ListType type : typesToNotify) {
            PagerState state = pagerStates[type.ordinal()];
            // Non-top-level lists with no parent entity are skipped, since their loader has not
            // been scoped.
            boolean skip = !ListType.isTopLevel(type) && state.details == null;

            if (!skip) {
                if (selection != null) {
                    pagerStates[type.ordinal()].selector.onEntityListChanged(selection);
                }

                Loader<List<Long>> loader = getLoaderManager().getLoader(toButtonId(type));

                if (loader != null) {
                    loader.forceLoad();
                }
            }
        }
    }

    /**
     * The adapter already exists from onCreate(), and the page listener is added before it so that the
     * first page change is seen.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_view_pager, container, false);

        viewPager = (ViewPagerEx) view.findViewById(R.id.details_view_pager);
        emptyLayout = (EmptyDetailsLayout) view.findViewById(R.id.empty_view);

        bottomToolbar = (MyBottomToolbar) view.findViewById(R.id.bottom_toolbar);
        // Toolbar buttons are handled by ToolbarListener, which holds this fragment.
        bottomToolbar.setButtonClickListener(new ToolbarListener(this));

        // The tint is applied before the first page is shown, using the paging mode restored in
        // onCreate.
        applyTint(pagingMode);

        pageChangeListener = new PageChangeListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);

        return view;
    }

    /**
     * Replays a deferred showDetails call. It clears deferSelections first, so the replayed call
     * runs at once instead of being queued again.
     */
    private class DelayedSelection implements Runnable {
        private ListType pagingType;
        private ItemState detailsForPage;
        private boolean selectionAnimated;
        private int position;
        private long itemId;

        public DelayedSelection(ListType type, ItemState entity, boolean animated, int pos, long id) {
            pagingType = type;
            detailsForPage = entity;
            selectionAnimated = animated;
            position = pos;
            itemId = id;
        }

        @Override
        public void run() {
            deferSelections = false;
            showDetails(pagingType, detailsForPage, selectionAnimated, position, itemId);
        }
    }
}
