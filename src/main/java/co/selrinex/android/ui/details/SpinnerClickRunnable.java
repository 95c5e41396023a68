/*
 * Runnable that opens the date fragment's preset spinner by simulating a click, doing nothing
 * while the spinner field is null.
 */
package co.selrinex.android.ui.details;

/**
 * Clicks the preset spinner if it exists.
 */
class SpinnerClickRunnable implements Runnable {

    final DatePickerFragment fragment;

    SpinnerClickRunnable(DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(fragment.spinner != null) {
            fragment.spinner.performClick();
        }
    }
}
