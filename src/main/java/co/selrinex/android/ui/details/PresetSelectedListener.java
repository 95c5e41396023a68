/*
 * Turns a preset picked in the date fragment's spinner into a date on its DatePicker. It acts only
 * when getSelectedAndReset returns true, then copies the chosen calendar's year, month and day
 * into the picker.
 */
package co.selrinex.android.ui.details;

import android.view.View;
import android.widget.AdapterView;

import co.selrinex.android.ui.spinners.ReselectingSpinner;
import co.selrinex.android.util.DateHelper;

import java.util.Calendar;

class PresetSelectedListener implements AdapterView.OnItemSelectedListener {

    final DatePickerFragment fragment;

    PresetSelectedListener(DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final ReselectingSpinner spinner = fragment.spinner;

        if(spinner.getSelectedAndReset()) {
            Calendar cal = null;

            // Positions 0, 1 and 2 map to nowCalendar, tomorrowCalendar and weekAheadCalendar. Any
            // other position leaves cal null and the picker unchanged.
            switch(position) {
                case 0:
                    cal = DateHelper.nowCalendar();
                    break;
                case 1:
                    cal = DateHelper.tomorrowCalendar();
                    break;
                case 2:
                    cal = DateHelper.weekAheadCalendar();
                    break;
            }

            if(cal != null) {
                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based like DatePicker's month, so it passes through
                // unchanged.
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                fragment.datePicker.updateDate(year, month, day);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
