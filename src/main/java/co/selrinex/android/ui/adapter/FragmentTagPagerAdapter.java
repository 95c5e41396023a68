/*
 * Pages through fragments supplied by a subclass's createFragment and keeps them in the
 * FragmentManager under tags built from the adapter name and getItemId. Pages that leave are
 * detached rather than removed, so returning to a page reattaches the same fragment instead of
 * creating a new one. Attach, add and detach calls share one transaction, which finishUpdate
 * commits and executes. setPrimaryItem gives menu and user-visible hints only to the current page.
 */
package co.selrinex.android.ui.adapter;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager adapter that finds its fragments by tag.
 */
public abstract class FragmentTagPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction = null;
    private Fragment currentFragment = null;
    /**
     * Different names keep the tags of two adapters on one FragmentManager apart.
     */
    private String adapterName = "pagerAdapter"; // part of the fragment tags

    public FragmentTagPagerAdapter(String adapterName, FragmentManager fm) {
        this.adapterName = adapterName;
        fragmentManager = fm;
    }

    /**
     * With name tabs and id 2 the tag is and:swtch:tabs:2; ids from getItemId must stay stable per
     * page, or an existing fragment is not found again.
     */
    private String getItemTag(int position) {
        long id = getItemId(position);
        return "and:swtch:" + adapterName + ":" + id;
    }
    
    /**
     * Pages survive only as tagged fragments in the FragmentManager, and instantiateItem finds
     * them again by tag.
     */
    @Override
    public Parcelable saveState()  {
        // we don't save state at all
        return null;
    }
    
    public abstract Fragment createFragment(int i);
    
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public void startUpdate(ViewGroup container) {
    }

    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        // A fragment detached by an earlier destroyItem is reattached rather than recreated.
        Fragment fragment = getExistingFragment(position);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            // instantiate a new fragment
            fragment = createFragment(position);
            transaction.add(container.getId(), fragment, getItemTag(position));
        }
        // New or reattached pages start hidden unless they are already the primary page.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }
    
    public Fragment getExistingFragment(int position) {
        String itemTag = getItemTag(position);
        return fragmentManager.findFragmentByTag(itemTag);
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment and its state in the manager while dropping its view.
        transaction.detach((Fragment) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // we don't save state for tag adapters
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Executing at once makes the adds visible to findFragmentByTag before the next
            // instantiateItem.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object fragment) {
        return ((Fragment) fragment).getView() == view;
    }
}
