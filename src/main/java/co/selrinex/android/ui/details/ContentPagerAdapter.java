/*
 * Fragment pager adapter tied to a DetailsPagerFragment; as written it reports a count of zero and
 * returns no fragments.
 */
package co.selrinex.android.ui.details;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class ContentPagerAdapter extends FragmentPagerAdapter {
    final DetailsPagerFragment pager;

    ContentPagerAdapter(DetailsPagerFragment pager, FragmentManager fm) {
        super(fm);
        this.pager = pager;
    }

    @Override
    public Fragment getItem(int position) {
        return (null);
    }

    @Override
    public int getCount() {
        return (0);
    }
}
