/*
 * An EditText that rewrites the keyboard (IME) options after the superclass has filled them. In
 * the case tested below it forces the action to next, and it always turns the enter-key action
 * back on. The constructors and onRestoreInstanceState only pass through to EditText.
 */
package co.selrinex.android.ui.edittexts;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MultilineActionEditText extends EditText {

    public MultilineActionEditText(Context context) {
        super(context);
    }

    public MultilineActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultilineActionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Switches the IME action to "next" and lets the enter key trigger the action instead of a new line
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The superclass must run first because it fills outAttrs from this view's settings. The
        // edits below only change what it wrote, and the connection itself is returned unchanged.
        InputConnection con = super.onCreateInputConnection(outAttrs);

        // imeActions keeps only the action bits. Every bit in imeActions is also set in
        // imeOptions, so the XOR clears exactly the action and leaves the flag bits alone before
        // NEXT is ORed in.
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((imeActions & EditorInfo.IME_ACTION_NEXT) != 0) {
            outAttrs.imeOptions ^= imeActions;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
        }

        // While this flag is set, the keyboard treats enter as a line break instead of the action.
        // Clearing it makes enter fire the action.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return con;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
