/*
 * A card row for a single reminder with two display modes. Edit mode shows a remove button, a
 * hide-until checkbox and the plain reminder time, and makes the whole row clickable. The other
 * mode shows a state icon with a relative time chosen from the reminder's gone reason, notified
 * flag and due time, plus a hint text when the item is hidden until the reminder. Children are
 * found in onFinishInflate, so setReminder and setEditMode need inflation first.
 */
package co.selrinex.android.ui.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selrinex.android.R;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.util.DateHelper;

/**
 * you must set:
 * - the reminder itself
 * - the edit mode (if the card view layout is in edit mode, or not)
 * - the reminder, which contains the actual information.
 */
public class OneTimeReminderInCardLayout extends LinearLayout {

    public interface ReminderCardListener {
        void onEditRequested();
        void onRemoveRequested();
        void onHideUntilChanged(boolean hide);
    }

    /**
     * Package-private and set through setListener.
     */
    ReminderCardListener listener = null;

    private View removeButton = null;
    private TextView hideUntilTextView = null;
    private CheckBox hideUntilCheckBox = null;
    private TextView dateTimeView = null;
    private ImageView stateImageView = null;


    /**
     * Starts false and setEditMode returns early when unchanged, so the inflated visibilities stay
     * as they are until edit mode is first turned on.
     */
    private boolean editMode = false;
    private View.OnClickListener editClickListener = null;

    private Reminder reminder = null;

    /**
     * Kept as a field so setReminder can detach it and then attach it again.
     */
    CompoundButton.OnCheckedChangeListener hideCheckedListener = null;

    public OneTimeReminderInCardLayout(Context context) {
        super(context);
    }

    public OneTimeReminderInCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public OneTimeReminderInCardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public OneTimeReminderInCardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(ReminderCardListener listener) {
        this.listener = listener;
    }

    private void updateDateTime() {
        if(reminder != null) {
            // Falls back to the start date when the reminder time is -1.
            long rm_time = reminder.getReminderTime() != -1L ? reminder.getReminderTime() : reminder.getStartDate();
            String reminderText = DateHelper.formatRelativeDate(getContext(), rm_time);
            dateTimeView.setText(reminderText);
        }
    }

    /*set the reminder and whether the item is hidden until the reminder time.*/
    public void setReminder(Reminder reminder, boolean hideUntilRm) {
        this.reminder = reminder;

        // Edit mode shows the raw time; otherwise the state-dependent time and icon are shown.
        if(editMode) updateDateTime();
        else updateReminderState();

        // The listener is detached around setChecked, so this programmatic change does not reach
        // it; only a value that differs from the current one is written.
        if(hideUntilCheckBox.isChecked() != hideUntilRm)  {
            hideUntilCheckBox.setOnCheckedChangeListener(null);
            hideUntilCheckBox.setChecked(hideUntilRm);
            hideUntilCheckBox.setOnCheckedChangeListener(hideCheckedListener);
        }

        // The hint shows only outside edit mode, where the checkbox is hidden.
        if(hideUntilRm)
            hideUntilTextView.setVisibility(editMode ? GONE : VISIBLE);
        else
            hideUntilTextView.setVisibility(GONE);

        hideUntilCheckBox.setVisibility(editMode ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        removeButton = findViewById(R.id.one_time_reminder_remove_button);
        removeButton.setOnClickListener(new ReminderCancelListener(this));

        // Attached to the whole row only while in edit mode.
        editClickListener = new ReminderConfirmListener(this);

        hideUntilTextView = (TextView) findViewById(R.id.hide_item_until_remind_time_text_view);
        hideUntilCheckBox = (CheckBox) findViewById(R.id.hide_item_until_remind_time_check_box);
        hideCheckedListener = new ReminderCheckedListener(this);
        hideUntilCheckBox.setOnCheckedChangeListener(hideCheckedListener);

        dateTimeView = (TextView) findViewById(R.id.one_time_reminder_date_time);

        stateImageView = (ImageView) findViewById(R.id.reminder_state_image_view);
    }

    /**
     * editMode: whether the card is editable or not.
     */
    public void setEditMode(boolean editMode) {
        // Both the visibility updates and the click listener change only on a real mode switch.
        if(editMode == this.editMode) return;

        this.editMode = editMode;
        removeButton.setVisibility(this.editMode ? VISIBLE : GONE);
        hideUntilCheckBox.setVisibility(this.editMode ? VISIBLE : GONE);


        if(this.editMode) {
            hideUntilTextView.setVisibility(GONE);
            this.setOnClickListener(editClickListener);
            updateDateTime();
        }
        else {
            // Outside edit mode the hint follows the checkbox state left over from edit mode or
            // from setReminder.
            hideUntilTextView.setVisibility(hideUntilCheckBox.isChecked() ? VISIBLE : GONE);
            updateReminderState();
            this.setOnClickListener(null);
        }
        // The state icon and the edit controls are never shown at the same time.
        stateImageView.setVisibility(this.editMode ? GONE : VISIBLE);
    }

    private void updateReminderState() {
        if(reminder == null) return;

        // -1 for either value is never passed on: when timeToShow is -1 the image is cleared
        // instead of being given iconRes.
        int iconRes = -1;
        long timeToShow = -1;

        // A reminder that is not gone shows its dismiss time with the active icon.
        if(reminder.getGoneReason() == Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE) {
            timeToShow = reminder.getDismissTime();
            iconRes = R.drawable.ic_active_reminder_small;
        }
        else {
            if(reminder.isNotified()) {
                // A notified, gone reminder shows its dismiss time with the dismissed icon; with
                // no dismiss time it falls through to the invalid-time text.
                timeToShow = reminder.getDismissTime();
                if(timeToShow != -1) {
                    iconRes = R.drawable.ic_dismissed_16dp;
                }
            }
            else {
                // A reminder just saved has no reminder time until the reminders service sets it.
                timeToShow = reminder.getReminderTime() != -1L ? reminder.getReminderTime() : reminder.getStartDate();
                // The snooze icon is used once the reminder is due at the current time, the future
                // icon before that.
                if(reminder.isReminderDue(System.currentTimeMillis())) {
                    iconRes = R.drawable.ic_snooze_16dp;
                }
                else {
                    iconRes = R.drawable.ic_future_reminder;
                }
            }
        }

        String timeString = "";
        // -1 marks no usable time, so the invalid-time text is shown and the state image is
        // cleared.
        if(timeToShow == -1) {
            timeString = getResources().getString(R.string.invalid_reminder_time);
            stateImageView.setImageDrawable(null);
        } else {
            timeString = DateHelper.formatRelativeDate(getContext(), timeToShow);
            stateImageView.setImageResource(iconRes);
        }

        dateTimeView.setText(timeString);
    }
}
