/*
 * Keeps the picked hour and minute in the arguments bundle under HOUR and MINUTE, and this bundle
 * is the state every view reads back. newInstance seeds it, and onCreateView builds the picker and
 * hour spinner, wires TimeChangeListener (which writes each change back and calls refreshSpinner)
 * and applies the stored time. The spinner's closed view formats the stored time, while its rows
 * list the day_times_hours suggestions at minute zero. A weakly held TimeSetListener hears both
 * live changes and commitTime. setUserVisibleHint may post a single spinner open, which onDestroy
 * cancels.
 */
package co.selrinex.android.ui.details;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import co.selrinex.android.R;
import co.selrinex.android.ui.spinners.ReselectingSpinner;
import co.selrinex.android.util.DateHelper;

import java.lang.ref.WeakReference;

/**
 * A fragment that lets you select a time.
 * Suggested day times are offered in a spinner next to the picker.
 */
public class TimePickerFragment extends Fragment {

    /**
     * Receives the hour (0–23, as getCurrentHour reports) and the minute, both on each picker
     * change and on commitTime.
     */
    public interface TimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    /**
     * Bundle keys for the stored time and the one-shot spinner-open flag. TimeChangeListener
     * writes HOUR and MINUTE directly.
     */
    static final String HOUR = "hourKey";
    static final String MINUTE = "minuteKey";
    static final String SPINNER_KEY = "openSpinner";

    /**
     * Held weakly, so the fragment does not keep the listener alive. Every use checks both the
     * reference and its referent for null.
     */
    WeakReference<TimeSetListener> listener = null;
    TimePicker timePicker = null;
    ReselectingSpinner spinner = null;
    /**
     * Set only when setUserVisibleHint posts an open. onDestroy removes that post if it is still
     * queued.
     */
    private Runnable spinnerRunnable = null;
    private Handler handler = null;
    /**
     * Suggested hours, index-aligned with the adapter's descriptions. They are loaded in
     * onCreateView before the adapter reads them.
     */
    int[] hours = null;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The handler stays null unless an open was posted, so otherwise there is nothing to
        // remove.
        if(handler != null) {
            handler.removeCallbacks(spinnerRunnable);
        }
    }

    // Step the hour away and back again so the picker redraws its wheels.
    @Override
    public void onStart() {
        super.onStart();

        int currentHour = timePicker.getCurrentHour();

        // Hour 0 steps up to 1 instead of down, since there is no hour -1: 0 goes 0→1→0, and 9
        // goes 9→8→9.
        if(currentHour >= 1) {
            timePicker.setCurrentHour(currentHour - 1);
        } else {
            timePicker.setCurrentHour(1);
        }
        timePicker.setCurrentHour(currentHour);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Open the spinner once, if requested, when the fragment becomes visible.
        if(isVisibleToUser) {
            Bundle args = getArguments();
            boolean openSpinner = args.getBoolean(SPINNER_KEY);

            // The new Handler uses this thread's looper, so SpinnerOpenRunnable runs after this
            // call returns, not inside it.
            if(isResumed() && openSpinner) {
                spinnerRunnable = new SpinnerOpenRunnable(this);
                handler = new Handler();
                handler.post(spinnerRunnable);
            }
            // The flag is cleared on every visible pass, even when isResumed() is false, so the spinner
            // opens at most once per request.
            getArguments().putBoolean(SPINNER_KEY, false);
        }
    }

    /**
     * Stores the picker's current time in the arguments and reports it. It returns with nothing
     * stored if no listener was set, the listener was collected, or no view exists yet.
     */
    public void commitTime() {
        if(listener == null) { return; }

        TimeSetListener callback = listener.get();

        if(callback == null || timePicker == null) { return; }

        // Clearing focus lets a value still being typed into the picker's fields be committed
        // before it is read.
        timePicker.clearFocus();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        Bundle args = getArguments();
        args.putInt(HOUR, hour);
        args.putInt(MINUTE, minute);

        callback.onTimeSet(hour, minute);
    }

    /**
     * This only tells the adapter to rebuild. getView reads the time from the bundle, so HOUR and
     * MINUTE must be stored before this call, as TimeChangeListener does.
     */
    final void refreshSpinner(int hour, int minute) {
        HourOptionAdapter adapter = (HourOptionAdapter)spinner.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener. The caller must keep a strong reference, or callbacks stop
     * once the listener is collected.
     */
    public void setOnTimeSetListener(TimeSetListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * All starting state goes into the arguments, which the fragment keeps and which later code
     * reads instead of fields.
     */
    public static TimePickerFragment newInstance(int hour, int minute, boolean openSpinner) {
        TimePickerFragment frag = new TimePickerFragment();

        Bundle args = new Bundle();
        args.putInt(HOUR, hour);
        args.putInt(MINUTE, minute);
        args.putBoolean(SPINNER_KEY, openSpinner);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_picker_layout, container, false);
        timePicker = (TimePicker)view.findViewById(R.id.time_picker);
        // Follows the device's 12- or 24-hour setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        spinner = (ReselectingSpinner)view.findViewById(R.id.time_picker_spinner);

        Bundle args = getArguments();
        hours = getResources().getIntArray(R.array.day_times_hours);
        HourOptionAdapter adapter = new HourOptionAdapter();
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new HourSelectionListener(this));

        TimeChangeListener timeListener = new TimeChangeListener(this, args);
        timePicker.setOnTimeChangedListener(timeListener);

        // The bundle holds the last picked time, so a recreated view restores it rather than the
        // newInstance values.
        int hour = args.getInt(HOUR);
        int minute = args.getInt(MINUTE);
        refreshSpinner(hour, minute);

        // The change listener is already attached, so these calls can fire TimeChangeListener,
        // which writes the same values back and notifies the caller.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        return view;
    }

    /**
     * The count comes from descriptions while getItem indexes hours at the same position, so hours
     * needs at least as many entries.
     */
    private class HourOptionAdapter extends BaseAdapter {

        private String[] descriptions = null;

        public HourOptionAdapter() {
            descriptions = getResources().getStringArray(R.array.day_times_description_strings);
        }

        @Override
        public int getCount() {
            return descriptions.length;
        }

        /**
         * Each suggestion is formatted at minute 0 of its hour.
         */
        @Override
        public Object getItem(int position) {
            String time = DateHelper.formatNextOccurrence(getActivity(), hours[position], 0);
            return new OptionItem(descriptions[position], time);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The closed spinner shows the stored time, not the item at position. With hours {9, 18}
         * and 18:00 stored, it shows descriptions[1], two spaces, then the time. A stored 18:30
         * shows only the time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bundle args = getArguments();
            int hour = args.getInt(HOUR);
            int minute = args.getInt(MINUTE);
            String time = DateHelper.formatNextOccurrence(getActivity(), hour, minute);
            String description = null;

            // Prefix the matching day time description when the time is on the hour.
            if(minute == 0) {
                // If an hour repeats, the first matching description wins.
                for(int i = 0; i < hours.length; i++) {
                    if(hour == hours[i]) {
                        description = descriptions[i] + "  " + time;
                        break;
                    }
                }
            }

            description = description == null ? time : description;
            TextView view = new TextView(parent.getContext());
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            view.setText(description);

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Each drop-down row pairs one suggestion's description with its formatted next
            // occurrence.
            View view = ((LayoutInflater)parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.time_picker_spinner_drop_down_row, parent, false);

            TextView descriptionText = (TextView)view
                    .findViewById(R.id.day_time_option_description);
            TextView timeText = (TextView)view.findViewById(R.id.day_time_option_time);

            OptionItem item = (OptionItem)getItem(position);
            descriptionText.setText(item.description);
            timeText.setText(item.time);

            return view;
        }

        /**
         * Pairs a description with its formatted time for one drop-down row.
         */
        private class OptionItem {

            public String description;
            public String time;

            public OptionItem(String description, String time) {
                this.description = description;
                this.time = time;
            }

        }

    }

}
