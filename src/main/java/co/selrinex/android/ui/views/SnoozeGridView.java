/*
 * Shows a grid of snooze choices and reports the chosen epoch-millisecond time, with a message, to
 * an OnSnoozeSelectedListener. The grid position is the single key: computeSnoozeTime maps it to a
 * time, and the label and toast arrays are indexed by the same number. Labels for the
 * tomorrow-at-hour options append the time they resolve to, computed when the cell is bound. Every
 * constructor runs init, which builds the adapter and attaches SnoozeItemClickListener.
 */
package co.selrinex.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import co.selrinex.android.R;
import co.selrinex.android.util.DateHelper;
import co.selrinex.android.ui.helpers.UiUtils;

public class SnoozeGridView extends GridView {

    /**
     * Package-private so SnoozeItemClickListener can read it. While it is null, taps are ignored.
     */
    OnSnoozeSelectedListener listener = null;

    public SnoozeGridView(Context context) {
        super(context);
        init(context);
    }

    public void setListener(OnSnoozeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Options 0 to 6 are minute offsets from now, 7 to 10 are fixed hours tomorrow, and 11 is a
     * week ahead. For example, option 4 gives now plus 60 minutes and option 9 gives tomorrow at
     * 17:00. The label and toast arrays must follow this order.
     */
    long computeSnoozeTime(int option) {
        // Any option outside 0..11 keeps this value and resolves to the current time.
        long time = System.currentTimeMillis();
        switch (option) {
            case 0:
                time = DateHelper.minutesFromNow(5L);
                break;
            case 1:
                time = DateHelper.minutesFromNow(10L);
                break;
            case 2:
                time = DateHelper.minutesFromNow(15L);
                break;
            case 3:
                time = DateHelper.minutesFromNow(30L);
                break;
            case 4:
                time = DateHelper.minutesFromNow(60L);
                break;
            case 5:
                time = DateHelper.minutesFromNow(120L);
                break;
            case 6:
                time = DateHelper.minutesFromNow(180L);
                break;
            case 7:
                time = DateHelper.tomorrowAtHour(9);
                break;
            case 8:
                time = DateHelper.tomorrowAtHour(12);
                break;
            case 9:
                time = DateHelper.tomorrowAtHour(17);
                break;
            case 10:
                time = DateHelper.tomorrowAtHour(20);
                break;
            case 11:
                time = DateHelper.weekAheadCalendar().getTimeInMillis();
                break;
        }
        return time;
    }

    public SnoozeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnoozeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SnoozeGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private SnoozeAdapter adapter = null;

    /**
     * The adapter must be set before the click listener can map taps to positions.
     */
    private void init(Context context) {
        final Resources resources = context.getResources();
        adapter = new SnoozeAdapter(resources);
        setAdapter(adapter);
        setOnItemClickListener(new SnoozeItemClickListener(this));
    }

    private class SnoozeAdapter extends BaseAdapter {
        private final int itemWidth;
        private String[] options = null;
        private int accentColor;
        private int textColor;
        private int elevation;

        public SnoozeAdapter(Resources resources) {
            // The length of this array sets the number of grid cells.
            options = resources.getStringArray(R.array.snooze_options_strings);
            itemWidth = UiUtils.dpToPixels(resources, 80);
            accentColor = resources.getColor(R.color.accent_color);
            textColor = resources.getColor(R.color.icons_or_buttons_text);
            elevation = UiUtils.dpToPixels(resources, 7);
        }

        @Override
        public int getCount() {
            return options.length;
        }

        /**
         * Only options 7 to 10 get a suffix. For example, option 7 appends the formatted time of
         * tomorrow at 9, such as "9:00 am" in a 12-hour locale. AM and PM are lowercased, and
         * 24-hour output has nothing to replace.
         */
        private String getOptionLabel(int option) {
            String optionValue = options[option];
            if (option >= 7 && option <= 10) {
                long time = computeSnoozeTime(option);
                String timeOfDay = DateUtils.formatDateTime(getContext(), time, DateUtils.FORMAT_SHOW_TIME);
                timeOfDay = timeOfDay.replace("AM", "am").replace("PM", "pm");
                optionValue += timeOfDay;
            }
            return optionValue;
        }

        @Override
        public Object getItem(int option) {
            // Returns the bare label, without the time suffix that getView shows.
            return options[option];
        }

        @Override
        public long getItemId(int option) {
            return option;
        }

        @Override
        public View getView(int option, View view, ViewGroup viewGroup) {
            TextView textView;
            // Size, font, colors, elevation and the oval style are set once per new view. Recycled
            // views keep them, so only the text is set per position.
            if (view == null) {
                textView = new TextView(viewGroup.getContext());
                textView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(textColor);
                textView.setTypeface(null, Typeface.BOLD);
                // View elevation exists only from API 21, so older devices skip the shadow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textView.setElevation(elevation);
                }
                UiUtils.applyOvalStyle(textView, accentColor);
            } else {
                textView = (TextView) view;
            }
            textView.setText(getOptionLabel(option));
            return textView;
        }
    }

    public interface OnSnoozeSelectedListener {
        /**
         * when is epoch milliseconds from computeSnoozeTime, and onWhenMessage is the matching
         * entry of the toast array.
         */
        void onSnoozeSelected(long when, String onWhenMessage);
    }

}
