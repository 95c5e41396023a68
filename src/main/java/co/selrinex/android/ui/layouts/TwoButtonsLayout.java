/*
 * A LinearLayout with a left and a right button, found by id after inflation. onFinishInflate
 * connects the left button to TwoButtonsPositiveListener and the right button to
 * TwoButtonsNegativeListener, passing this layout to each. setButtonTexts skips buttons that were
 * not found, while setButtonEnabled expects both buttons to exist.
 */
package co.selrinex.android.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import co.selrinex.android.R;

/**
 * Layout with two buttons and a listener
 *
 */
public class TwoButtonsLayout extends LinearLayout {

    private Button leftButton;
    private Button rightButton;
    /**
     * Package-visible and set only through setListener; it stays null until that call.
     */
    ChoiceListener listener;

    public interface ChoiceListener {
        void onChoice(boolean leftChosen);
    }

    public TwoButtonsLayout(Context context)
    {
        super(context);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        leftButton = (Button) findViewById(R.id.button_left);
        rightButton = (Button) findViewById(R.id.button_right);
        // The click listeners are attached here because the buttons exist only after inflation.
        leftButton.setOnClickListener(new TwoButtonsPositiveListener(this));
        rightButton.setOnClickListener(new TwoButtonsNegativeListener(this));
    }

    public void setListener(ChoiceListener listener)
    {
        this.listener = listener;
    }

    public TwoButtonsLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setButtonTexts(int leftButtonText, int rightButtonText)
    { 
        // These null checks let the method run before inflation, in which case the texts are not
        // applied.
        if (leftButton != null)
        {
            leftButton.setText(leftButtonText);
        }

        if (rightButton != null)
        {
            rightButton.setText(rightButtonText);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TwoButtonsLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TwoButtonsLayout(Context context, AttributeSet attrs, int defStyle, int defStyles)
    {
        super(context, attrs, defStyle, defStyles);
    }

    public void setButtonEnabled(boolean left, boolean enabled)
    {
        // left chooses which button changes; unlike setButtonTexts, this method has no null check,
        // so inflation must have happened first.
        if (left)
        {
            leftButton.setEnabled(enabled);
        }
        else
        {
            rightButton.setEnabled(enabled);
        }
    }

}
