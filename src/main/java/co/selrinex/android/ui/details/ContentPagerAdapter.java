package co.selrinex.android.ui.details;

import androidx.fragment.app.E;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Reports zero pages and returns no fragment for any position.
 */
class ContentPagerAdapter extends E {
    final DetailsPagerFragment pager;

    ContentPagerAdapter(DetailsPagerFragment pager, FragmentManager fm) {
        super(fm);
        this.pager = pager;
    }

    @Override
    public Fragment c(int position) {
        return (null);
    }

    @Override
    public int a() {
        return (0);
    }
}
