/*
 * Base for button effects: it holds the owning ActionButton and reports whether it is pressed,
 * which subclasses check on each draw to choose their animation step.
 */
package co.selrinex.android.ui.buttons.fab;

import android.graphics.Canvas;

/**
 * Base for effects drawn on the button.
 */
abstract class ButtonEffect {

    private ActionButton button;

    ButtonEffect(ActionButton button) {
        this.button = button;
    }

    ActionButton getButton() {
        return button;
    }

    boolean isPressed() {
        return button.getState() == ActionButton.ActionButtonState.PRESSED;
    }

    abstract void draw(Canvas canvas);

}
