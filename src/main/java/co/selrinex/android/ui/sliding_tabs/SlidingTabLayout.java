/*
 * Draws a horizontal, scrollable bar of tab titles over a ViewPager. setViewPager clears the
 * strip, subscribes to page changes and builds one bold, all-caps TextView per adapter page, each
 * of which sets the pager's current item when tapped. As the user pages, the listener tells the
 * SlidingTabStrip where the indicator stands and scrolls the bar so the current tab lines up with
 * its left edge, shifted by how far the swipe has gone. The colorizer sets the bar colour and the
 * tab text colour; the text colour is read only while the tabs are built, so it must be set before
 * setViewPager to apply to them.
 */
package co.selrinex.android.ui.sliding_tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A bar of tab titles for a ViewPager, one per page, over a SlidingTabStrip that draws the
 * indicator. A tap selects the page; paging moves the indicator.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours of the tabs: the indicator colour of each position, and the bar background when
     * enabled (primary) and disabled (primary dark).
     */
    public interface TabColorizer {
        int getSpecificColor(int position);

        int getPrimaryColor();

        int getPrimaryColorDark();

        /**
         * Used as the text colour of every tab title.
         */
        int getDividerColor();
    }

    private ViewPager viewPager;
    private TabColorizer colorizer;
    private final SlidingTabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width of the bar when the tabs together are narrower
        // than it.
        setFillViewport(true);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        colorizer = tabColorizer;
        tabStrip.setCustomTabColorizer(tabColorizer);
        // Setting a colorizer also sets the enabled colour and re-enables every tab.
        setBackgroundColor(true);
    }

    /**
     * Disabled tabs take the dark primary colour and ignore taps.
     */
    public void setBackgroundColor(boolean enabled) {
        // Overloads View.setBackgroundColor(int), which the next line calls; with no colorizer
        // only the enabled state of the tabs changes.
        if (colorizer != null)
            setBackgroundColor(enabled ? colorizer.getPrimaryColor() : colorizer.getPrimaryColorDark());
        // A disabled TextView does not deliver clicks, which is how disabled tabs ignore taps.
        for (int i = 0; i < tabStrip.getChildCount(); i++)
            tabStrip.getChildAt(i).setEnabled(enabled);
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first so that a second call does not append a second set; a null
        // pager leaves the bar empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // Each call registers one more listener on the pager it is given.
            viewPager.addOnPageChangeListener(new TabPageChangeListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 2.0 tabs get 28 px of top and bottom padding and 12 px
        // on each side.
        final int padding = (int) (14 * density);
        final int sidePadding = (int) (6 * density);

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            tabView.setAllCaps(true);
            // Without a colorizer the titles are opaque white.
            tabView.setTextColor(colorizer != null ? colorizer.getDividerColor() : 0xFFFFFFFF);
            tabView.setPadding(sidePadding, padding, sidePadding, padding);
            tabView.setText(adapter.getPageTitle(i));
            // Copied to a final local so each tab's click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // Places the indicator under the current page straight away, before any page event
        // arrives.
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        // An index past the last tab scrolls nothing.
        if (selectedChild != null)
            scrollTo(selectedChild.getLeft() + positionOffset, 0);
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Adds the swiped fraction of the current tab's width: at offset 0.5 on a 120 px tab
            // the bar scrolls to that tab's left edge plus 60 px.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // A settled page has no swipe offset, so the indicator and the scroll snap to the
            // tab's left edge.
            tabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0);
        }
    }
}
