/*
 * Runnable that TimePickerFragment posts to open its hour spinner with a click, skipping when the
 * spinner is null.
 */
package co.selrinex.android.ui.details;

/**
 * Opens the time picker's spinner.
 */
class SpinnerOpenRunnable implements Runnable {

    final TimePickerFragment fragment;

    SpinnerOpenRunnable(TimePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(fragment.spinner != null) {
            fragment.spinner.performClick();
        }
    }
}
