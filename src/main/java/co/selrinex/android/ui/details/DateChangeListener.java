/*
 * On each date picker change, saves year, month and day into the fragment's arguments, refreshes
 * the fragment's description text, then forwards the date to the weakly held DateSetListener if it
 * is still reachable.
 */
package co.selrinex.android.ui.details;

import android.os.Bundle;
import android.widget.DatePicker;

import java.lang.ref.WeakReference;

/**
 * The date change listener fires when the picked date changes.
 */
class DateChangeListener implements DatePicker.OnDateChangedListener {

    final DatePickerFragment fragment;
    final Bundle args;
    final DatePickerFragment.DatePickerStyle adapter;

    DateChangeListener(DatePickerFragment fragment, Bundle args,
            DatePickerFragment.DatePickerStyle adapter) {
        this.fragment = fragment;
        this.args = args;
        this.adapter = adapter;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // DatePicker months are 0-based, so January is stored as 0.
        args.putInt("yearKey", year);
        args.putInt("monthKey", monthOfYear);
        args.putInt("dayKey", dayOfMonth);

        fragment.updateDescribeText(adapter, year, monthOfYear, dayOfMonth);

        // The reference or its referent may be null, and either case skips the callback.
        WeakReference<DatePickerFragment.DateSetListener> dateListener = fragment.listener;
        if(dateListener != null) {
            DatePickerFragment.DateSetListener callback = dateListener.get();
            if(callback != null) {
                callback.onDateSet(year, monthOfYear, dayOfMonth);
            }
        }
    }

}
