package co.selrinex.android.ui.details;

import android.os.Bundle;
import android.widget.TimePicker;

/**
 * The time change listener fires when hours or minutes change.
 * The selected hour triggers the list to update with new times.
 */
class TimeChangeListener implements TimePicker.OnTimeChangedListener {

    final TimePickerFragment fragment;
    final Bundle args;

    TimeChangeListener(TimePickerFragment fragment, Bundle args) {
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Stores the time in the fragment's argument bundle, which the spinner's closed view reads
        // when it is next refreshed.
        args.putInt(TimePickerFragment.HOUR, hourOfDay);
        args.putInt(TimePickerFragment.MINUTE, minute);
        fragment.refreshSpinner(hourOfDay, minute);

        if(fragment.listener != null) {
            // The callback is held weakly; if it was collected, the change is only stored.
            TimePickerFragment.TimeSetListener callback = fragment.listener.get();
            if(callback != null) {
                callback.onTimeSet(hourOfDay, minute);
            }
        }
    }
}
