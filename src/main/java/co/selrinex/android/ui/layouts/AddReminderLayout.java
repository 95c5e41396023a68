/*
 * A row inside the reminder card that offers one one-time reminder button and reports taps on it
 * to a single listener. After inflation the button gets this view as its click handler, and
 * onClick forwards the tap to the listener set through setListener, or drops it when none is set.
 */
package co.selrinex.android.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import co.selrinex.android.R;

public class AddReminderLayout extends LinearLayout implements View.OnClickListener {

    private AddReminderListener listener = null;

    public AddReminderLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // listeners
        findViewById(R.id.clickable_one_time_reminder_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            // Every tap reports true, and no other view id is handled, so clicks from any other
            // view are ignored.
            case R.id.clickable_one_time_reminder_button:
                if(listener != null){listener.onOneTimeReminderClicked(true);}
                break;
        }
    }

    public void setListener(AddReminderListener listener)
    {
        this.listener = listener;
    }

    public AddReminderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AddReminderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AddReminderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * ReminderCardLayout implements this and forwards the flag as a one-time change.
     */
    public interface AddReminderListener {
        void onOneTimeReminderClicked(boolean oneTimeChecked);
    }
}
