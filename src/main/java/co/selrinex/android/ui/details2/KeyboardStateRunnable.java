/*
 * Final step of entering edit mode, posted by LoadEditRunnable after its delay. It switches the
 * fragment into edit mode. When the keyboard state is still undefined and the entity ID is -1L, it
 * also posts FocusTitleRunnable to focus the title field.
 */
package co.selrinex.android.ui.details2;

import android.os.Handler;
import android.widget.EditText;

import co.selrinex.android.ui.details2.AbstractEntityDetailsFragment.KeyboardState;

class KeyboardStateRunnable implements Runnable {
    final LoadEditRunnable loadRunnable;

    KeyboardStateRunnable(LoadEditRunnable runnable) {
        this.loadRunnable = runnable;
    }

    @Override
    public void run() {
        loadRunnable.fragment.updateEditMode(true, true);
        if (loadRunnable.fragment.keyboardState == KeyboardState.KEYBOARD_STATE_UNDEFINED
                && loadRunnable.fragment.getEntityId() == -1L) {
            EditText title = (EditText) loadRunnable.fragment.titleLayout.getTextView();
            if (title != null) {
                // give focus to title!
                new Handler().post(new FocusTitleRunnable(this, title));
            }
        }

        // The state is set on every run, so the UNDEFINED check above passes only until something
        // else sets the state back.
        loadRunnable.fragment.keyboardState = KeyboardState.KEYBOARD_STATE_HIDDEN;
    }
}
