package co.selrinex.android.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A fragment pager adapter that maintains a cache of
 * the fragments it handles, by position.
 */
public abstract class CachedFragmentPagerAdapter extends FragmentPagerAdapter {

    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    
    public CachedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment)super.instantiateItem(container, position);
        // Replaces any fragment already cached at this position.
        fragments.put(position, f);
        return f;
    }
    
    /**
     * get the Fragment at the specified position of the ViewPager
     * @param position the position of the desired Fragment in the ViewPager
     * @return the Fragment at the specified position, <code>null</code> if none is cached there
     */
    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }
}
