/*
 * Posted by KeyboardStateRunnable to focus the title field and open the soft keyboard. It has no
 * fragment field of its own and reaches the activity through the keyboard runnable's
 * LoadEditRunnable.
 */
package co.selrinex.android.ui.details2;

import android.widget.EditText;

import co.selrinex.android.ui.utils.KeyboardUtils;

class FocusTitleRunnable implements Runnable {
    final KeyboardStateRunnable keyboardRunnable;
    final EditText editText;

    FocusTitleRunnable(KeyboardStateRunnable keyboardRunnable, EditText editText) {
        this.keyboardRunnable = keyboardRunnable;
        this.editText = editText;
    }

    @Override
    public void run() {
        editText.requestFocus();
        KeyboardUtils.showKeyboard(
                keyboardRunnable.loadRunnable.fragment.getActivity(), editText);
    }
}
