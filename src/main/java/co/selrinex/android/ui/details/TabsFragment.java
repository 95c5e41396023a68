/*
 * Hosts five tab pages (reminders, labels, memos, tasks, projects) in a swipeable pager with a
 * colored sliding tab strip, and passes page changes and item selections between the pages and the
 * hosting activity. onViewCreated builds the pager, adapter and tab strip. The inner adapter
 * creates each page on demand and, whenever the shown page changes, toggles the pages' active
 * state and reports the new tab through TabSelectionListener. A project id requested before the
 * reminders page exists is parked in pendingProjectId and applied when that page is created.
 */
package co.selrinex.android.ui.details;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.selrinex.android.R;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.adapter.FragmentTagPagerAdapter;
import co.selrinex.android.ui.dialogs.LabelsDialogFragment;
import co.selrinex.android.ui.selection.SelectionManager;
import co.selrinex.android.ui.selection2.BaseSelectionFragment;
import co.selrinex.android.ui.selection2.FabListFragment;
import co.selrinex.android.ui.selection2.MemoSelectionFragment;
import co.selrinex.android.ui.selection2.ProjectSelectionFragment;
import co.selrinex.android.ui.selection2.RemindersFragment;
import co.selrinex.android.ui.selection2.TasksFragment;
import co.selrinex.android.ui.sliding_tabs.SlidingTabLayout;
import co.selrinex.android.ui.viewpager.ViewPagerEx;

public class TabsFragment extends TransitionFragment {
    /**
     * Snapshot of the shown tab; itemIndex and itemId stay at -1 when the page is not a
     * BaseSelectionFragment or has not been created.
     */
    public static class TabSelection {
        public int position = 0;
        public int itemIndex = -1;
        public long itemId = -1;
    }
    public interface TabSelectionListener {
        void onTabSelected(
            ListType tabType,
            int position,
            int itemIndex,
            long itemId
        );
    }

    private final String tag = TabsFragment.class.getName();
    private SlidingTabLayout tabLayout;
    ViewPagerEx viewPager;

    /**
     * Project to open on the reminders page once that page is created, with -1 meaning none is
     * waiting. selectProject sets it, createFragment(0) uses and resets it, and onViewCreated
     * reads it to choose the starting tab.
     */
    private long pendingProjectId = -1;

    private TabsPagerAdapter pagerAdapter = null;
    private TabSelectionListener selectionListener = null;

    public TabsFragment() {
        setAnimationType(AnimationType.ANIMATION_TYPE_DELAY_ON_HIDE);
    }

    public int getCurrentPosition() {
        // Before the view exists, position 1 (labels) is reported, which is also the tab
        // onViewCreated opens by default.
        return viewPager == null ? 1 : viewPager.getCurrentItem();
    }

    public FabListFragment getCurrentFragment() {
        Fragment fragment =
            pagerAdapter.getExistingFragment(getCurrentPosition());

        // A page that has not been created yet, or is not a FabListFragment, gives null.
        return fragment == null || !(fragment instanceof FabListFragment) ?
            null :
            (FabListFragment) fragment;
    }

    public TabsFragment.TabSelection getCurrentSelection() {
        TabsFragment.TabSelection selection = new TabsFragment.TabSelection();

        selection.position = getCurrentPosition();
        Fragment fragment =
            pagerAdapter.getExistingFragment(selection.position);
        if (fragment != null && fragment instanceof BaseSelectionFragment) {
            BaseSelectionFragment.SelectionState selectionState =
                ((BaseSelectionFragment) fragment).getLayoutManagerState();
            // The selection state's flags field is what fills itemIndex.
            selection.itemIndex = selectionState.flags;
            selection.itemId = selectionState.selectedId;
        }

        return selection;
    }

    public LabelsDialogFragment getLabelsFragment() {
        // Position 1 is the labels page built by createFragment, so the cast relies on that tab
        // order.
        return (LabelsDialogFragment) pagerAdapter.getExistingFragment(1);
    }

    public void selectProject(long projectId) {
        Fragment remindersFragment = pagerAdapter != null ?
                pagerAdapter.getExistingFragment(0) : null;

        // The adapter or the reminders page does not exist yet, so the id waits; passing -1 here
        // clears any id already waiting. Otherwise the pager jumps to tab 0 and the request goes
        // straight to the page.
        if ( remindersFragment == null ) {
            pendingProjectId = projectId;
        }
        else {
            viewPager.setCurrentItem(0);
            if ( projectId != -1 ) {
                ((RemindersFragment)remindersFragment)
                    .requestReminderAction(projectId);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared to pair with onAttach, which set it from the activity.
        selectionListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Turns swiping off now and posts a PagingEnabler on the pager to turn it back on after
     * durationInMsec milliseconds; without a pager it does nothing.
     */
    public void disablePagingTemporarily(int durationInMsec) {
        if (viewPager == null)
            return;
        viewPager.setPagingEnabled(false);
        viewPager.postDelayed(new PagingEnabler(this), durationInMsec);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setCurrentTab(int position) {
        // Uses viewPager directly, so onViewCreated must already have run.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setTabLayoutEnabled(boolean enabled) {
        tabLayout.setBackgroundColor(enabled);
    }

    /**
     * Maps the five tab positions to titles and page fragments, and tracks the shown page in
     * currentPosition. That field starts at -1, so the first setPrimaryItem call always counts as
     * a change.
     */
    class TabsPagerAdapter extends FragmentTagPagerAdapter {
        private FragmentManager fragmentManager = null;
        private final String tag = TabsPagerAdapter.class.getName();
        private int currentPosition = -1;

        public TabsPagerAdapter(FragmentManager fm) {
            super("TabsPagerAdapter", fm);
            fragmentManager = fm;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Resources resources = getResources();
            switch ( position ) {
                case 0:
                    return resources.getString(R.string.reminders_tab);

                case 1:
                    return resources.getString(R.string.labels_tab);

                case 2:
                    return resources.getString(R.string.memos_tab);

                case 3:
                    return resources.getString(R.string.tasks_tab);

                case 4:
                    return resources.getString(R.string.projects_tab);
            }

            return null;
        }

        /**
         * Only REMINDERS, MEMOS, TASKS and PROJECTS have positions; any other type, such as
         * LABELS, gives -1, which getFragment turns into null.
         */
        int getPositionFor(ListType listType) {
            switch ( listType ) {
                case REMINDERS:
                    return 0;

                case MEMOS:
                    return 2;

                case TASKS:
                    return 3;

                case PROJECTS:
                    return 4;
            }
            return -1;
        }

        @Override
        public Fragment createFragment(int position) {
            switch ( position ) {
                case 0: {
                    RemindersFragment remindersFragment =
                        new RemindersFragment();
                    // A waiting project id is handed to the new reminders page and then cleared,
                    // so it is applied only once.
                    if ( pendingProjectId != -1 ) {
                        remindersFragment.requestReminderAction(pendingProjectId);
                        pendingProjectId = -1;
                    }
                    return remindersFragment;
                }

                case 1:
                    return LabelsDialogFragment.newInstance(
                                LabelsDialogFragment.DialogType
                                    .LABELS_DIALOG_TYPE_EDITING,
                                -1);

                case 2:
                    return MemoSelectionFragment.newInstance();

                case 3:
                    return new TasksFragment();

                case 4:
                    return new ProjectSelectionFragment();
            }

            return null;
        }

        /**
         * Runs each time the pager settles its shown page, and repeat calls for the same position
         * return early. Example: moving from tab 1 to tab 3 calls setActive(false) on the page at
         * 1 and setActive(true) on the page at 3, stores 3, then reports tab 3 to the activity.
         */
        @Override
        public void setPrimaryItem(
            ViewGroup container,
            int position,
            Object object
        ) {
            super.setPrimaryItem(container, position, object);

            if (position == currentPosition)
                return;

            if (currentPosition != -1) {
                // The cast expects every created page to implement TabVisibilityListener.
                TabVisibilityListener oldVisibilityListener =
                    (TabVisibilityListener) getExistingFragment(currentPosition);
                if (oldVisibilityListener != null)
                    oldVisibilityListener.setActive(false);
            }

            TabVisibilityListener newVisibilityListener =
                (TabVisibilityListener) getExistingFragment(position);
            if (newVisibilityListener != null)
                newVisibilityListener.setActive(true);

            currentPosition = position;

            // The activity is told only when the new page exists. A page that is not a
            // BaseSelectionFragment is reported as LABELS, with index and id -1.
            if (newVisibilityListener != null) {
                ListType tabType = ListType.LABELS;
                int selectedIndex = -1;
                long selectedId = -1;
                if (newVisibilityListener instanceof BaseSelectionFragment) {
                    BaseSelectionFragment.SelectionState selectionState =
                        ((BaseSelectionFragment) newVisibilityListener)
                            .getLayoutManagerState();
                    selectedIndex = selectionState.flags;
                    selectedId = selectionState.selectedId;
                    tabType = selectionState.type;
                }

                selectionListener.onTabSelected(
                    tabType,
                    currentPosition,
                    selectedIndex,
                    selectedId
                );
            }
        }

        public Fragment getFragment(ListType loaderType) {
            int position = getPositionFor(loaderType);
            return position >= 0 ? getExistingFragment(position) : null;
        }

        @Override
        public int getCount() {
            // Must stay in step with the five cases in getPageTitle, createFragment and
            // TabsColorizer.
            return 5;
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.tabs_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The pager, adapter and strip are built here, so methods that use viewPager, tabLayout or
        // pagerAdapter directly need the view to exist first.
        viewPager = view.findViewById(R.id.tabs_viewpager);
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new TabsPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Only a fresh start picks the tab here: reminders when a project id is waiting, labels
        // otherwise. With saved state the current item is left untouched.
        if ( savedInstanceState == null ) {
            viewPager.setCurrentItem(pendingProjectId == -1 ? 1 : 0);
        }

        tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabColorizer(new TabsColorizer(this));
        tabLayout.setViewPager(viewPager);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must implement TabSelectionListener, or this cast throws
        // ClassCastException.
        selectionListener = (TabSelectionListener)activity;
    }

    /**
     * Forwards a selection to the page for loaderType only when the adapter exists and that page
     * has been created. Types that have no page are ignored.
     */
    public void selectItem(
        ListType loaderType,
        int index,
        long itemId,
        SelectionManager.NotifyCondition notifyCondition
    ) {
        if (pagerAdapter != null) {
            BaseSelectionFragment baseSelectionFragment =
                (BaseSelectionFragment) pagerAdapter.getFragment(loaderType);
            if (baseSelectionFragment != null) {
                baseSelectionFragment.selectItem(
                    index,
                    itemId,
                    notifyCondition
                );
            }
        }
    }
}
