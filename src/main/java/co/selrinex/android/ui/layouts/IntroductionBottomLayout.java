/*
 * The bottom section of an introduction screen. After inflation it makes links in the terms text
 * clickable, finds the caption view, and attaches an IntroductionClickListener to the start
 * button. The start request goes to the StartListener stored by setListener.
 */
package co.selrinex.android.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selrinex.android.R;

public class IntroductionBottomLayout extends LinearLayout {

    public interface StartListener {
        void onStartRequested();
    }

    /**
     * Package-visible and null until setListener is called.
     */
    StartListener listener = null;
    private TextView captionView = null;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView terms = (TextView)findViewById(R.id.terms_textview);
        // LinkMovementMethod lets the terms text respond to taps on its links.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        captionView = (TextView)findViewById(R.id.introduction_bottom_layout_caption);
        View completeButton =  findViewById(R.id.start_using_app_button);
        completeButton.setOnClickListener(new IntroductionClickListener(this));
    }

    /**
     * captionView is found in onFinishInflate, so this works only after inflation.
     */
    public void setCaption(String caption) {
        captionView.setText(caption);
    }

    public IntroductionBottomLayout(Context context) {
        super(context);
    }

    public void setListener(StartListener listener) {
        this.listener = listener;
    }

    public IntroductionBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public IntroductionBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public IntroductionBottomLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
