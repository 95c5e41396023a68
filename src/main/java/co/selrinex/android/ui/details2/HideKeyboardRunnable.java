/*
 * Closes the soft keyboard for the fragment's activity and records this in the fragment's
 * keyboardVisible flag, so later code sees the keyboard as hidden.
 */
package co.selrinex.android.ui.details2;

import co.selrinex.android.ui.utils.KeyboardUtils;

class HideKeyboardRunnable implements Runnable {
    final AbstractEntityDetailsFragment fragment;

    HideKeyboardRunnable(AbstractEntityDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        KeyboardUtils.hideKeyboard(fragment.getActivity());
        fragment.keyboardVisible = false;
    }
}
