/*
 * Date-picking fragment whose state lives in its arguments bundle: year, month, day, a style
 * ordinal and an openSpinner flag. onCreateView initialises the DatePicker from the bundle and,
 * depending on style, shows a describing text or a three-entry preset spinner. commitDate copies
 * the picker's date back into the bundle and reports it to a weakly held listener. The spinner's
 * collapsed view re-formats the bundle's date every time it is drawn. When openSpinner is set,
 * onCreate posts SpinnerClickRunnable once after 100 ms, and onDestroy cancels it.
 */
package co.selrinex.android.ui.details;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.selrinex.android.R;
import co.selrinex.android.ui.spinners.ReselectingSpinner;
import co.selrinex.android.util.DateHelper;

import java.lang.ref.WeakReference;

public class DatePickerFragment extends Fragment {
    DatePicker datePicker = null;
    ReselectingSpinner spinner = null;
    /**
     * The runnable and the handler exist only when openSpinner was true in onCreate; otherwise
     * both stay null.
     */
    private Runnable spinnerRunnable = null;
    private Handler handler = null;

    public interface DateSetListener {
        void onDateSet(int year, int month, int day);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the pending post keeps the runnable from running after the fragment is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(spinnerRunnable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().getBoolean("openSpinner")) {
            spinnerRunnable = new SpinnerClickRunnable(this);

            handler = new Handler();

            handler.postDelayed(spinnerRunnable, 100);
            // Clearing the flag in the arguments means a fragment recreated from the same
            // arguments won't post the runnable again.
            getArguments().putBoolean("openSpinner", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unhooks the listener and the adapter, which hold references to this fragment, once its
        // view is gone.
        spinner.setOnItemSelectedListener(null);
        spinner.setAdapter(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * As an inner class it calls the fragment's getResources and getArguments, so it must only be
     * created while the fragment is attached.
     */
    private class DateSpinnerAdapter extends BaseAdapter {
        private String todayText = null;
        private String tomorrowText = null;
        private String weekdayText = null;

        public DateSpinnerAdapter() {
            Resources res = getResources();

            String weekdays[] = res.getStringArray(R.array.next_weekdays);

            todayText = res.getString(R.string.today);
            tomorrowText = res.getString(R.string.tomorrow);
            // getDayOfWeek is used as a 1-based index into next_weekdays: a value of 1 picks
            // element 0, and a value of 7 picks element 6.
            weekdayText = weekdays[DateHelper.getDayOfWeek() - 1];
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.date_picker_spinner_drop_down_row, parent, false);

            TextView textView = (TextView) view.findViewById(R.id.spinner_drop_down_row_text);

            textView.setText((String) getItem(position));

            return view;
        }

        /**
         * The collapsed spinner shows the chosen date itself rather than a preset label, rebuilt
         * from the bundle on each call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Bundle bundle = getArguments();

            // Reads the bundle on every call. commitDate keeps it current, so
            // notifyDataSetChanged is enough to refresh the text.
            String text = DateHelper.formatDayRelative(bundle.getInt("yearKey"), bundle.getInt("monthKey"), bundle.getInt("dayKey"), getResources());

            TextView textView = new TextView(parent.getContext());

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textView.setText(text);

            return textView;
        }

        public Object getItem(int position) {
            switch (position) {
                case 0:
                    return todayText;

                case 1:
                    return tomorrowText;

                case 2:
                    return weekdayText;

            }

            // Positions outside 0 to 2 give null; getCount keeps the spinner within that range.
            return null;
        }

        public long getItemId(int i) {
            return (long) i;
        }

        public int getCount() {
            return 3;
        }
    }

    public enum DatePickerStyle {
        DATE_PICKER_FRAGMENT_STYLE_SHOW_DATE_DESCRIBE_TEXT,
        DATE_PICKER_FRAGMENT_STYLE_SHOW_DATE_DESCRIBE_SPINNER,
        DATE_PICKER_FRAGMENT_STYLE_NO_DATE_DESCRIBE
    }

    /**
     * Held weakly, so once nothing else references the listener, commitDate silently does nothing.
     */
    WeakReference<DateSetListener> listener = null;
    private boolean spinnerOpened = false;
    private TextView describeText = null;

    /**
     * Acts only when a listener is still reachable and the view, and with it datePicker, exists.
     */
    public void commitDate() {
        if (listener != null) {
            DateSetListener ref = listener.get();

            if (ref != null) {
                if (datePicker != null) {
                    datePicker.clearFocus();

                    Bundle bundle = getArguments();

                    int year = datePicker.getYear();
                    // DatePicker months run from 0, so January is 0; the value is stored and
                    // passed on unchanged.
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();

                    bundle.putInt("yearKey", year);
                    bundle.putInt("monthKey", month);
                    bundle.putInt("dayKey", day);

                    // The bundle is updated before the callback, so anything that redraws during
                    // the callback already sees the new date.
                    ref.onDateSet(year, month, day);
                }
            }
        }
    }

    public void setOnDateSetListener(DateSetListener dateSetListener) {
        listener = new WeakReference<DateSetListener>(dateSetListener);
    }

    public static DatePickerFragment newInstance(DatePickerFragment.DatePickerStyle style, boolean openSpinner, int year, int month, int day) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("yearKey", year);
        bundle.putInt("monthKey", month);
        bundle.putInt("dayKey", day);
        // The style is stored as its ordinal, so reordering DatePickerStyle would change how
        // already-saved arguments decode.
        bundle.putInt("style", style.ordinal());
        bundle.putBoolean("openSpinner", openSpinner);

        fragment.setArguments(bundle);

        return fragment;
    }

    void updateDescribeText(DatePickerStyle style, int year, int month, int day) {
        if (style != DatePickerStyle.DATE_PICKER_FRAGMENT_STYLE_NO_DATE_DESCRIBE) {
            // display the relative Date string
            String dateText = DateHelper.formatDayRelative(year, month, day, getResources());

            if (style == DatePickerStyle.DATE_PICKER_FRAGMENT_STYLE_SHOW_DATE_DESCRIBE_TEXT) {
                // text mode: update the describe text
                describeText.setText(dateText);
            } else if (style == DatePickerStyle.DATE_PICKER_FRAGMENT_STYLE_SHOW_DATE_DESCRIBE_SPINNER) {
                // The cast holds because onCreateView installs a DateSpinnerAdapter whenever the
                // style is SPINNER; the adapter reads the date from the bundle, not from the
                // parameters.
                DateSpinnerAdapter adapter = (DateSpinnerAdapter) spinner.getAdapter();

                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.date_picker_layout, viewGroup, false);

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        describeText = (TextView) view.findViewById(R.id.describe_date_text_view);
        spinner = (ReselectingSpinner) view.findViewById(R.id.date_picker_spinner);

        // Show the correct widget if we need to.
        Bundle bundle = getArguments();
        // Decodes the ordinal written by newInstance; an out-of-range value would throw
        // ArrayIndexOutOfBoundsException.
        DatePickerStyle style = DatePickerStyle.values()[bundle.getInt("style")];
        if (style == DatePickerStyle.DATE_PICKER_FRAGMENT_STYLE_SHOW_DATE_DESCRIBE_TEXT) {
            describeText.setVisibility(View.VISIBLE);
        } else if (style == DatePickerStyle.DATE_PICKER_FRAGMENT_STYLE_SHOW_DATE_DESCRIBE_SPINNER) {
            spinner.setVisibility(View.VISIBLE);

            DateSpinnerAdapter adapter = new DateSpinnerAdapter();
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new PresetSelectedListener(this));
        }

        DateChangeListener dateChangeListener = new DateChangeListener(this, bundle, style);
        int year = bundle.getInt("yearKey");
        int month = bundle.getInt("monthKey");
        int day = bundle.getInt("dayKey");

        // The picker opens on the stored date, and from here on picker changes go to
        // dateChangeListener.
        datePicker.init(year, month, day, dateChangeListener);

        // Lastly set the describe ui description text.
        updateDescribeText(style, year, month, day);

        return view;
    }
}
