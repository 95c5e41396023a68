/*
 * Moves a TimePickerFragment's time picker to the hour picked in its spinner. The hour comes from
 * the fragment's hours array at the selected position, and the minutes are cleared to zero;
 * nothing happens when no item is selected.
 */
package co.selrinex.android.ui.details;

import android.view.View;
import android.widget.AdapterView;

class HourSelectionListener implements AdapterView.OnItemSelectedListener {
    final TimePickerFragment overlayPicker;

    HourSelectionListener(TimePickerFragment overlayPicker) {
        this.overlayPicker = overlayPicker;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (overlayPicker.spinner.getSelectedAndReset()) {
            // Only a selection made by the user moves the picker to the chosen hour
            int hourOfDay = overlayPicker.hours[position];
            overlayPicker.timePicker.setCurrentHour(hourOfDay);
            overlayPicker.timePicker.setCurrentMinute(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
