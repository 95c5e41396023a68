/*
 * Pages through detail fragments for a list of entity ids: either an existing list set by
 * setEntityList, or a single new entity with id -1 set by startNewEntity (add mode). The ViewPager
 * drives instantiateItem, setPrimaryItem and destroyItem. These queue fragment adds and removes on
 * one shared transaction, which finishUpdate commits and executes. Fragments are found again by a
 * tag built from the entity id. instantiatedIds tracks which ids this adapter has added, so that
 * loaders can be stopped and the set can be saved and restored. Only the primary fragment gets
 * menu and user-visible hints, and only while userVisible is true.
 */
package co.selrinex.android.ui.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.ui.ItemState;
import co.selrinex.android.ui.ListType;
import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment;
import co.selrinex.android.ui.details2.MemoDetailsFragment;
import co.selrinex.android.ui.details2.ProjectDetailsFragment;
import co.selrinex.android.ui.details2.TaskDetailsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EntityDetailsPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Pending transaction, opened lazily by instantiateItem or destroyItem and shared until
     * finishUpdate commits it; null means none is open.
     */
    private FragmentTransaction transaction = null;
    private AbstractEntityDetailsFragment currentFragment = null;

    private List<Long> entityIds = null;
    /**
     * Maps each entity id to its page index; getCount and getItemPosition read it, so it must be
     * rebuilt whenever entityIds changes.
     */
    private HashMap<Long, Integer> positionsById = new HashMap<>();
    private ListType pagingMode = ListType.INVALID;
    private ItemType newEntityType = ItemType.INVALID; // INVALID = does not apply, anything else = add mode
    private ItemState newEntityContext = null; // the context which will be passed to all detail fragments
    Fragment parentFragment = null; // the fragment to which we are attached
    private boolean userVisible = true; // the last userVisible state we were set to
    
    /**
     * Ids whose fragments this adapter added and has not yet destroyed, in the order they were
     * added; this is the list written to and read from saved state.
     */
    private List<Long> instantiatedIds = new ArrayList<Long>();
    
    public EntityDetailsPagerAdapter(FragmentManager fm, Fragment parentFragment) {
        fragmentManager = fm;
        this.parentFragment = parentFragment;
    }
    
    /**
     * Replaces the id list, rebuilds positionsById, then tells the ViewPager to refresh. A
     * duplicate id keeps only its last index, which makes getCount smaller than the list size.
     */
    private void setEntityIds(List<Long> entityIds) {
        this.entityIds = entityIds;
        positionsById.clear();
        if (entityIds != null) {
            for (int i = 0; i < this.entityIds.size(); i++) {
                positionsById.put(this.entityIds.get(i), i);
            }
        }
        
        // the ids that were instantiated before the data set change
        List<Long> instantiatedIdsCopy = CollectionConverters.copyLongList(instantiatedIds);
        // The snapshot above is taken before this call because the ViewPager may destroy or create
        // items during the refresh, which changes instantiatedIds.
        notifyDataSetChanged();
        // stop the loader of each fragment that is still instantiated
        for (Long id : instantiatedIds) {
            // Only ids present both before and after the refresh qualify; ids added during the
            // refresh are skipped.
            if (instantiatedIdsCopy.indexOf(id) != -1) {
                Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(id));
                // the fragment may already have been destroyed
                if (fragment != null) {
                    ((AbstractEntityDetailsFragment)fragment).stopLoader();
                }
            }
        }
    }
    
    /**
     * The tag holds the id in hex: id 255 gives detailsFragment:ff, and the new-entity id -1 gives
     * detailsFragment:ffffffffffffffff.
     */
    private static String getFragmentTag(long entityId) {
        return "detailsFragment:" + Long.toHexString(entityId);
    }
    
    public AbstractEntityDetailsFragment getCurrentFragment() {
        return currentFragment;
    }

    public ListType getPagingMode() {
        // Outside add mode, the paging mode set by setEntityList is hidden and INVALID is reported
        // instead.
        return hasNewEntityType() ? pagingMode : ListType.INVALID;
    }
    
    public boolean hasNewEntityType() {
        return newEntityType != ItemType.INVALID;
    }
    
    /**
     * Only stops the loader of every fragment still registered under an instantiated id; it does
     * not rebuild the list or the pages.
     */
    public void refreshDetails() {
        // stop the loader of each of the instantiated fragments
        for (Long id : instantiatedIds) {
            Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(id));
            if (fragment != null) {
                ((AbstractEntityDetailsFragment)fragment).stopLoader();
            }
        }
    }
    
    /**
     * Left empty because the transaction is opened on demand in instantiateItem and destroyItem
     * instead.
     */
    @Override
    public void startUpdate(ViewGroup container) {
    }
    
    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {      
        // check if fragment already is in place
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        
        // entityIds is non-null here, since getCount is zero while no list has been set.
        long entityId = entityIds.get(position);
        ItemType entityType = ItemType.fromId(entityId);
        String fragmentTag = getFragmentTag(entityId);
        
        // A fragment already registered under this tag is returned as it is, without being added
        // again or having its visibility hints changed.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            // this is a new fragment
            // create the correct fragment type
            if (newEntityType == ItemType.MEMO || entityType == ItemType.MEMO) {
                fragment = new MemoDetailsFragment(entityId, pagingMode, newEntityContext);
            } else if (newEntityType == ItemType.TASK || entityType == ItemType.TASK) {
                fragment = new TaskDetailsFragment(entityId, pagingMode, newEntityContext);
            } else if (newEntityType == ItemType.PROJECT || entityType == ItemType.PROJECT) {
                fragment = new ProjectDetailsFragment(entityId, pagingMode, newEntityContext);
            }
            if (fragment != null) {
                instantiatedIds.add(entityId); // needed for cleanup
                transaction.add(container.getId(), fragment, fragmentTag);
                // A new fragment is normally not the primary one yet, so it starts hidden and
                // setPrimaryItem shows it later.
                if (fragment != currentFragment) {
                    setFragmentVisible(fragment, false);
                } else {
                    // the current fragment follows the user visibility
                    setFragmentVisible(fragment, userVisible);
                }
            }
        }
        
        return fragment;
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only a change of primary page does anything: the old page is hidden and the new one
        // follows userVisible.
        AbstractEntityDetailsFragment fragment = (AbstractEntityDetailsFragment)object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                setFragmentVisible(currentFragment, /*userVisible = */false);
            }
            if (fragment != null) {
                setFragmentVisible(fragment, userVisible);
            }
            currentFragment = fragment;
        }
    }
    
    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {      
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        
        // The fragment's own id is used rather than the position, since positions shift when the
        // list changes.
        long entityId = ((AbstractEntityDetailsFragment)object).getEntityId();
        transaction.remove((Fragment) object);
        int index = instantiatedIds.indexOf(entityId);
        if (index != -1) {
            instantiatedIds.remove(index);
        }  
     
        // Clearing the primary reference stops setPrimaryItem from later trying to hide a
        // destroyed fragment.
        if (currentFragment == (AbstractEntityDetailsFragment) object) {
            currentFragment = null;
        }
    }
    
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss lets paging continue after the host state is saved.
            // executePendingTransactions then applies the adds and removes at once, so
            // findFragmentByTag sees them on the next pass.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
    
    @Override
    public int getItemPosition(Object object) {
        AbstractEntityDetailsFragment fragment = (AbstractEntityDetailsFragment)object;
        // The new-entity fragment with id -1, and any id no longer in the list, are reported as
        // POSITION_NONE, so the ViewPager destroys them on a data set change.
        int result = POSITION_NONE;
        long entityId = fragment.getEntityId();
        if (entityId != -1) {
           Integer id = positionsById.get(entityId);
           if (id != null) {
               result = id;
           }
        }
        
        return result;
    }
    
    public int getPositionForId(long entityId) {
        Integer result = positionsById.get(entityId);
        // Returns -1 when the id is not paged, e.g. id 42 when it is absent from the list.
        return result == null ? -1 : result;
    }
    
    @Override 
    public int getCount() {
        // Counts distinct ids, and is zero before any list is set.
        return positionsById.size();
    }
    
    public void saveInstanceState(Bundle out) {
        // Enums are stored by ordinal, so reordering ListType or ItemType would break saved state.
        // The id list itself is not written; only the instantiated ids and the current id are.
        out.putInt("NEW_ENTITY_PAGING_MODE", pagingMode.ordinal());
        out.putInt("NEW_ENTITY_ITEM_TYPE", newEntityType.ordinal());
        out.putParcelable("ENTITY_CONTEXT_NEW_ENTITY", newEntityContext);
        // With no current fragment the key is absent, and restoreState then reads 0.
        if (currentFragment != null) {
            out.putLong("CURRENT_ENTITY_ID", currentFragment.getEntityId());
        }
        out.putLongArray("INSTANTIATED_ENTITY_IDS", CollectionConverters.toLongArray(instantiatedIds));
    }
    
    /**
     * Must run after the FragmentManager has restored its fragments, since it looks them up by
     * tag.
     */
    public void restoreState(Bundle savedInstanceState) {
        pagingMode = ListType.values()[savedInstanceState.getInt("NEW_ENTITY_PAGING_MODE")];
        newEntityType = ItemType.values()[savedInstanceState.getInt("NEW_ENTITY_ITEM_TYPE")];
        newEntityContext = (ItemState) savedInstanceState.getParcelable("ENTITY_CONTEXT_NEW_ENTITY");
        long currentEntityId = savedInstanceState.getLong("CURRENT_ENTITY_ID");
        instantiatedIds = CollectionConverters.toLongList(savedInstanceState.getLongArray("INSTANTIATED_ENTITY_IDS"));
        
        for (int i = 0; i < instantiatedIds.size(); i++) {
            long entityId = instantiatedIds.get(i);
            Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(entityId));
            if (fragment != null) {
                if (entityId == currentEntityId) {
                    currentFragment = (AbstractEntityDetailsFragment) fragment;
                } else {
                    // Every restored fragment except the current one is hidden; the current one
                    // keeps whatever hints it already had.
                    setFragmentVisible(fragment, false);
                }
            }
        }

        // In add mode the single -1 page is rebuilt; otherwise the list stays empty until
        // setEntityList is called.
        if (newEntityType != ItemType.INVALID) {
            startNewEntity(pagingMode, newEntityType, newEntityContext);
        }
    }
    
    /**
     * Leaves add mode and keeps pagingMode and the context for the fragments created later.
     */
    public void setEntityList(List<Long> entityIds, ListType pagingMode, ItemState entityContext) {
        this.pagingMode = pagingMode;
        newEntityContext = entityContext;
        newEntityType = ItemType.INVALID;
        setEntityIds(entityIds);
    }
    
    public void startNewEntity(ListType pagingMode, ItemType itemType, ItemState entityContext) {
        // Both a type and a paging mode are required; otherwise the call does nothing and the
        // previous list stays.
        if (itemType == ItemType.INVALID || pagingMode == ListType.INVALID) {
            return;
        }
        
        List<Long> ids = new ArrayList<Long>();
        ids.add(-1L); // id of the new entity
        newEntityType = itemType;
        this.pagingMode = pagingMode;
        newEntityContext = entityContext;
        setEntityIds(ids);
    }
    
    /**
     * Other pages stay hidden; the flag is kept so that later primary pages follow it.
     */
    public void setUserVisible(boolean visible) {
        userVisible = visible;
        if (currentFragment != null) {
            setFragmentVisible(currentFragment, userVisible);
        }
    }
    
    private void setFragmentVisible(Fragment fragment, boolean visible) {
        fragment.setMenuVisibility(visible);
        fragment.setUserVisibleHint(visible);
    }
}
