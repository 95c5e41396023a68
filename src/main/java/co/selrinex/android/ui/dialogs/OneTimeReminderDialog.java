/*
 * Dialog fragment for setting a one-time reminder's date and time on a two-page pager. newInstance
 * prepares a Reminder and stores it in the arguments under "eventKey". The pages call back through
 * onDateSet and onTimeSet, which rewrite that reminder's start date. On dismissal the listener
 * given to setListener receives the reminder if includeEvent is true, or null otherwise.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import co.selrinex.android.R;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.ui.adapter.FragmentTagPagerAdapter;
import co.selrinex.android.ui.details.DatePickerFragment;
import co.selrinex.android.ui.details.TimePickerFragment;
import co.selrinex.android.ui.layouts.TwoButtonsLayout;
import co.selrinex.android.util.DateHelper;
import co.selrinex.android.util.MixpanelFlusher;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.acra.ACRA;

public class OneTimeReminderDialog extends DialogFragment implements
        DatePickerFragment.DateSetListener, TimePickerFragment.TimeSetListener
{
    final private String tag = OneTimeReminderDialog.class.getName();

    /**
     * Held weakly, so the dialog does not keep the listener alive. If the listener has been
     * collected, or setListener was never called, dismissal delivers nothing.
     */
    private WeakReference<OneTimeReminderDialog.ReminderListener> listenerRef = null;
    ViewPager viewPager = null;
    /**
     * Starts false, so unless it is set to true before dismissal, the listener receives null
     * instead of the reminder.
     */
    Boolean includeEvent = false;
    /**
     * Passed to the date page when it is created; newInstance sets it only when no reminder was
     * supplied.
     */
    private boolean newEvent = false;

    public void markNewEvent() {
        this.newEvent = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The "DIALOG" value is overwritten here and again in onDismiss, so a crash report shows
        // whether this dialog was last created or dismissed.
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: ONE_TIME_REMINDER");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.SlideInRightSlideOutRight);
        // Window features must be requested before content is set; DialogFragment attaches the
        // view after this method returns, so this call is still in time.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if (listenerRef != null) {
            ReminderListener listener = listenerRef.get();
            if (listener != null ) {
                // The reminder is taken from the arguments, which is where onDateSet and onTimeSet
                // applied their changes.
                listener.onReminderChanged(includeEvent ? (Reminder)getArguments().getParcelable("eventKey") : null);
            }
        }

        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: ONE_TIME_REMINDER");
        MixpanelFlusher.INSTANCE.flush();
    }

    public static OneTimeReminderDialog newInstance(Reminder reminderEvent)
    {
        OneTimeReminderDialog dialog = new OneTimeReminderDialog();

        // The caller's Reminder is not copied: the edits below change that same object before it
        // is stored in the arguments.
        Reminder event = reminderEvent;
        if (event == null) {
            // This must run before the date page is created, because createFragment passes
            // newEvent to it.
            dialog.markNewEvent();
            // create new one
            event = new Reminder();
            event.setEventType(Reminder.EventType.EVENT_TYPE_REGULAR_REMINDER);
            event.setStartDate(DateHelper.truncateToMinute(DateHelper.tomorrowMillis()));
            event.setLocationId(1);
        } else {
            // an existing reminder is edited as a new entry, starting at its reminder time when one is set
            if (event.getReminderTime() != -1) {
                event.setStartDate(event.getReminderTime());
            }
            event.reset();
            event.setEntryId(-1L);
        }

        Bundle args = new Bundle();
        args.putParcelable("eventKey", event);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OneTimeReminderDialog.ReminderListener listener)
    {
        // A new weak reference replaces any earlier one, so only the listener set last is
        // notified.
        this.listenerRef = new WeakReference<>( listener );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_one_time_reminder_dialog_layout, container, false);

        viewPager = view.findViewById(R.id.edit_reminder_view_pager);
        PagerTabStrip tabStrip = viewPager.findViewById(R.id.pager_tab_strip);
        tabStrip.setTabIndicatorColorResource(R.color.primary_text);
        tabStrip.setTextColor(getResources().getColor(R.color.primary_text));

        // Pages are added through the child fragment manager, so the date and time fragments
        // belong to this dialog rather than to the host activity.
        ReminderPagerAdapter adapter = new ReminderPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        TwoButtonsLayout twoButtonsLayout = view.findViewById(R.id.two_buttons_layout);
        twoButtonsLayout.setButtonTexts(R.string.reminder_dialog_button_cancel, R.string.reminder_dialog_button_set);
        twoButtonsLayout.setListener(new TwoButtonsClickHandler(this));

        return view;
    }

    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
        // Only the stored reminder's start date changes and nothing is written back into the
        // bundle; a null reminder makes the call do nothing.
        Reminder event = getArguments().getParcelable("eventKey");
        if (event != null) {
            event.setStartDate(DateHelper.withDate(event.getStartDate(), year, monthOfYear, dayOfMonth));
        }
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        Reminder event = getArguments().getParcelable("eventKey");
        if (event != null) {
            event.setStartDate(DateHelper.withTime(event.getStartDate(), hour, minute));
        }
    }

    /**
     * Adapter with the date picker at position 0 and the time picker at position 1; each page
     * registers this dialog for its callbacks.
     */
    class ReminderPagerAdapter extends FragmentTagPagerAdapter
    {
        public ReminderPagerAdapter(FragmentManager fm)
        {
            super("OneTimeReminderPagerAdapter", fm);

            // A page that already exists at position 0 or 1 gets this dialog as its listener here,
            // because otherwise the listener is set only in createFragment; the casts rely on that
            // order.
            Fragment datePicker = getExistingFragment(0);
            if (datePicker != null) {
                ((DatePickerFragment)datePicker).setOnDateSetListener(OneTimeReminderDialog.this);
            }
            Fragment timePicker = getExistingFragment(1);
            if (timePicker != null) {
                ((TimePickerFragment)timePicker).setOnTimeSetListener(OneTimeReminderDialog.this);
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return (position == 0) ?
                    getResources().getString(R.string.one_time_reminder_date_picker_tab) :
                    getResources().getString(R.string.one_time_reminder_time_picker_tab);
        }

        @Override
        public Fragment createFragment(int position)
        {
            Reminder event = getArguments().getParcelable("eventKey");
            // With no reminder the pickers start at the current time; otherwise they show its
            // start date in the device's default time zone.
            long reminderMillis = (event == null) ? System.currentTimeMillis() : event.getStartDate();
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(reminderMillis);
            if (position == 0)
            {
                // Calendar.MONTH is zero-based, so a start date in March passes 2 as the month.
                DatePickerFragment datePickerFragment = DatePickerFragment
                    .newInstance(DatePickerFragment.DatePickerStyle.DATE_PICKER_FRAGMENT_STYLE_SHOW_DATE_DESCRIBE_SPINNER,
                            newEvent, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerFragment.setOnDateSetListener(OneTimeReminderDialog.this);

                return datePickerFragment;
            }
            else
            {
                // HOUR_OF_DAY is the 24-hour value, so a start at 14:30 passes hour 14 and minute
                // 30.
                TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE), true);
                timePickerFragment.setOnTimeSetListener(OneTimeReminderDialog.this);

                return timePickerFragment;
            }
        }

        @Override
        public int getCount()
        {
            // Must stay 2 to match the two positions that createFragment and getPageTitle handle.
            return 2;
        }
    }

    public interface ReminderListener
    {
        void onReminderChanged(Reminder event);
    }
}
