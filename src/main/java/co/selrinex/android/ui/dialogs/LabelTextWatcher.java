/*
 * Recolors the label name field after every edit with UiUtils.contrastingColor of the fragment's
 * currentColor, reading both fields of the dialog fragment directly.
 */
package co.selrinex.android.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import co.selrinex.android.ui.helpers.UiUtils;

/**
 * Keeps the typed label name readable on the label's current color.
 */
class LabelTextWatcher implements TextWatcher {
    final LabelsDialogFragment fragment;

    LabelTextWatcher(LabelsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only afterTextChanged acts, once per change, using whatever color the fragment holds at
        // that moment.
        fragment.labelEditText.setTextColor(UiUtils.contrastingColor(fragment.currentColor));
    }
}
