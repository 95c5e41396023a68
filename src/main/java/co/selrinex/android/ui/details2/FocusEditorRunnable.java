/*
 * Posted task that requests focus for the given text field and then opens the soft keyboard for it
 * in the fragment's activity; focus comes before the keyboard is shown.
 */
package co.selrinex.android.ui.details2;

import android.widget.EditText;

import co.selrinex.android.ui.utils.KeyboardUtils;

class FocusEditorRunnable implements Runnable {
    final AbstractEntityDetailsFragment fragment;
    final EditText editText;

    FocusEditorRunnable(AbstractEntityDetailsFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void run() {
        editText.requestFocus();
        KeyboardUtils.showKeyboard(fragment.getActivity(), editText);
    }
}
