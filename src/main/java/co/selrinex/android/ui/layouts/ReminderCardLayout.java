/*
 * Manages a reminder card that holds at most one child at index 0: an add-reminder row, a one-time
 * reminder row or nothing, with viewType recording which. bind and setInEditMode swap that child
 * as the reminder and edit mode change, and the swaps also tell the optional details tunnel
 * whether the card content is hidden or shown. Callbacks from the child rows arrive through the
 * two listener interfaces this card implements and are forwarded to one ReminderCardListener,
 * which may be null.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import co.selrinex.android.R;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.ui.recyclerview.ViewStateListener;

public class ReminderCardLayout extends CardView implements AddReminderLayout.AddReminderListener, OneTimeReminderInCardLayout.ReminderCardListener {

    /**
     * VIEW_TYPE_INVALID means the card holds no child, and the other values name the child at
     * index 0.
     */
    enum ReminderCardViewType {

        VIEW_TYPE_INVALID,
        VIEW_TYPE_ADD_REMINDER,
        VIEW_TYPE_ONE_TIME_REMINDER,
        VIEW_TYPE_REOCCURRING_REMINDER

    }

    public interface ReminderCardListener {

        void onReminderAdded();
        void onReminderRemoved();
        void onReminderOneTimeChanged(boolean oneTime);
        void onReminderEnabledChanged(boolean enabled);
    }

    /**
     * Changed only by setInEditMode, and a newly added one-time row takes its edit mode from it.
     */
    private boolean  editMode = false;
    private ReminderCardViewType viewType = ReminderCardViewType.VIEW_TYPE_INVALID;
    private ReminderCardListener listener = null;
    private ViewStateListener detailsViewTunnel = null;

    public ReminderCardLayout(Context context) {
        super(context);

        registerWithTunnel();
    }

    private void registerWithTunnel() {
        if(detailsViewTunnel != null) {
            detailsViewTunnel.onViewHidden(this);
        }
    }


    public void bind(Reminder reminder, boolean editMode) {
        // A null reminder empties the card, whatever it held.
        if(reminder ==null){
            removeChildView();
        } else {
            Reminder.EventType eventType = reminder.getEventType();

            if(eventType == Reminder.EventType.EVENT_TYPE_REGULAR_REMINDER) {
                // A regular reminder needs the one-time row. An add or recurring row at index 0 is
                // removed first and falls through to the add step, an empty card gets the row
                // added, and an existing one-time row is reused. Each newly added row is reported
                // to the tunnel as hidden.
                switch(viewType)
                {
                    case VIEW_TYPE_ADD_REMINDER:
                    case VIEW_TYPE_REOCCURRING_REMINDER:
                        removeViewAt(0);
                        // no break - fall through
                    case VIEW_TYPE_INVALID:
                        addOneTimeReminderView();

                        if(detailsViewTunnel != null) {
                            detailsViewTunnel.onViewHidden(this);
                        }

                        break;
                    case VIEW_TYPE_ONE_TIME_REMINDER:
                        // alright
                        break;
                    default:
                        // no reocurring reminder yet
                        return;
                }

                // Index 0 now holds the one-time row, so the cast holds. The editMode argument
                // goes only to setReminder and leaves the field unchanged.
                OneTimeReminderInCardLayout oneTimeReminderLayout = (OneTimeReminderInCardLayout)getChildAt(0);

                oneTimeReminderLayout.setReminder(reminder, editMode);

            } else if(eventType == Reminder.EventType.EVENT_TYPE_REOCCURRING_REMINDER) {

                // A recurring reminder removes an add or one-time row, leaves the card empty and
                // then reports it as hidden. If viewType already holds the recurring value, the
                // method returns without calling the tunnel.
                switch(viewType){
                    case VIEW_TYPE_ADD_REMINDER:
                    case VIEW_TYPE_ONE_TIME_REMINDER:
                        removeViewAt(0);
                        viewType = ReminderCardViewType.VIEW_TYPE_INVALID;
                        // no break - fall through
                    case VIEW_TYPE_INVALID:
                        // alright
                        break;
                    default:
                        // no reocurring reminder yet
                        return;
                }
                if(detailsViewTunnel != null) {
                    detailsViewTunnel.onViewHidden(this);
                }
            }
        }
    }

    public void setInEditMode(boolean editMode)
    {
        // A repeated call with the same value does nothing, so the add row is never added twice.
        if(this.editMode != editMode) {
            this.editMode = editMode;

            if(this.editMode){
                // Entering edit mode puts the add row into an empty card and reports it as hidden,
                // or passes the mode to an existing one-time row. An add row that is already
                // present is left as it is.
                switch(viewType) {
                    case VIEW_TYPE_INVALID:
                        addAddReminderView();

                        if (detailsViewTunnel != null) {
                            detailsViewTunnel.onViewHidden(this);
                        }

                        break;
                    case VIEW_TYPE_ONE_TIME_REMINDER:
                        OneTimeReminderInCardLayout oneTimeReminderLayout = (OneTimeReminderInCardLayout)getChildAt(0);
                        oneTimeReminderLayout.setEditMode(this.editMode);
                        break;
                }
            } else {
                // Leaving edit mode removes the add row and reports the now empty card as shown. A
                // one-time row stays and only gets the new mode.
                switch(viewType) {
                    case VIEW_TYPE_ADD_REMINDER:
                        removeViewAt(0);
                        viewType = ReminderCardViewType.VIEW_TYPE_INVALID;
                        if (detailsViewTunnel != null) {
                            detailsViewTunnel.onViewShown(this);
                        }
                        break;
                    case VIEW_TYPE_ONE_TIME_REMINDER:
                        OneTimeReminderInCardLayout oneTimeReminderLayout = (OneTimeReminderInCardLayout) getChildAt(0);
                        oneTimeReminderLayout.setEditMode(this.editMode);
                        break;
                }
            }
        }
    }


    private void addOneTimeReminderView() {

        OneTimeReminderInCardLayout detailsLayout = (OneTimeReminderInCardLayout)LayoutInflater.from(getContext()).inflate(R.layout.one_time_reminder_in_card_layout, this, false);

        FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailsLayout.setLayoutParams(params);

        detailsLayout.setEditMode(editMode);

        addView(detailsLayout);

        detailsLayout.setListener(this);

        viewType = ReminderCardViewType.VIEW_TYPE_ONE_TIME_REMINDER;
    }

    private void addAddReminderView() {

        AddReminderLayout addReminderLayout = (AddReminderLayout)LayoutInflater.from(getContext()).inflate(R.layout.add_reminder_in_card_layout, this, false);

        FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addReminderLayout.setLayoutParams(params);

        addView(addReminderLayout);

        addReminderLayout.setListener(this);

        viewType = ReminderCardViewType.VIEW_TYPE_ADD_REMINDER;
    }


    /**
     * Returns whether a child was removed, so callers can tell the card was not already empty.
     */
    private boolean removeChildView()
    {
        if(getChildCount() > 0) {
            removeViewAt(0);
            viewType = ReminderCardViewType.VIEW_TYPE_INVALID;

            return true;
        }

        return false;
    }

    @Override
    public void onOneTimeReminderClicked(boolean checkBoxChecked) {
        if(listener != null){listener.onReminderOneTimeChanged(checkBoxChecked);}
    }

    @Override
    public void onEditRequested() {
        // Without a listener nothing changes. Otherwise any child present is replaced by the add
        // row before onReminderAdded is sent, and an empty card is left alone with no call.
        if(listener != null && removeChildView()) {

            addAddReminderView();

            listener.onReminderAdded();
        }
    }

    @Override
    public void onRemoveRequested() {
        if(listener != null){ listener.onReminderRemoved();}
    }

    @Override
    public void onHideUntilChanged(boolean checked) {
        // The child's hide-until flag goes to onReminderEnabledChanged unchanged.
        if(listener != null){listener.onReminderEnabledChanged(checked);}
    }

    public void setDetailsViewTunnel(ViewStateListener detailsViewTunnel) {
        this.detailsViewTunnel = detailsViewTunnel;
    }

    public void setListener(ReminderCardListener listener)
    {
        this.listener = listener;
    }
}
