/*
 * Supplies the sliding tab strip's colors from the owning TabsFragment's resources: one accent
 * color per tab position, the primary and dark primary colors, and a white divider.
 */
package co.selrinex.android.ui.details;

import android.graphics.Color;

import co.selrinex.android.R;
import co.selrinex.android.ui.sliding_tabs.SlidingTabLayout;

class TabsColorizer implements SlidingTabLayout.TabColorizer {
    final TabsFragment fragment;
    TabsColorizer(TabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSpecificColor(int position) {
        // Positions 0 to 4 follow the same tab order as TabsPagerAdapter's page titles, and any
        // other position falls through to black.
        switch (position) {
            case 0:
                // Reminders tab
                return fragment.getResources().getColor(R.color.reminders_specific_color);

            case 1:
                // Labels tab
                return fragment.getResources().getColor(R.color.labels_specific_color);

            case 2:
                // Memos tab
                return fragment.getResources().getColor(R.color.memos_specific_color);

            case 3:
                // Tasks tab
                return fragment.getResources().getColor(R.color.tasks_specific_color);

            case 4:
                // Projects tab
                return fragment.getResources().getColor(R.color.projects_specific_color);
        }

        return Color.BLACK;
    }

    @Override
    public int getPrimaryColor() {
        // The color is resolved on every call through the fragment's getResources(), so the
        // fragment must be attached when the strip asks for it.
        return fragment.getResources().getColor(R.color.primary_color);
    }

    @Override
    public int getPrimaryColorDark() {
        return fragment.getResources().getColor(R.color.primary_color_dark);
    }

    @Override
    public int getDividerColor() {
        // The divider is fixed to white and does not come from resources.
        return Color.WHITE;
    }
}
