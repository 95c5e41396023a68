/*
 * A horizontal toolbar of six action buttons for reminders and entities, located by id once the
 * layout is inflated. All six buttons share one click listener built around this toolbar.
 * setMenuOptions shows and hides buttons by id and then sets the layout's weight sum to the number
 * of buttons left visible.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import co.selrinex.android.R;
import co.selrinex.android.util.LogUtils;

import java.util.List;

public class MyBottomToolbar extends LinearLayout {
    /**
     * Tag passed to LogUtils for this class's debug output.
     */
    private static final String logTag = "co.selrinex.android.ui.layouts.MyBottomToolbar";

    private View dismissReminderView;
    private View snoozeReminderView;
    private View completeEntityView;
    private View archiveEntityView;
    private View restoreEntityView;
    private View deleteEntityView;

    /**
     * Package-private and set through setButtonClickListener.
     */
    ToolbarListener buttonClickListener;

    public MyBottomToolbar(Context context) {
        super(context);
    }

    public MyBottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All six ids must be present in the inflated layout, since each view gets a listener
        // right away.
        dismissReminderView = findViewById(R.id.dismiss_reminder);
        snoozeReminderView = findViewById(R.id.snooze_reminder);
        completeEntityView = findViewById(R.id.complete_entity);
        archiveEntityView = findViewById(R.id.archive_entity);
        restoreEntityView = findViewById(R.id.restore_entity);
        deleteEntityView = findViewById(R.id.delete_entity);

        // A single listener instance serves every button.
        ToolbarClickListener toolbarClickListener = new ToolbarClickListener(this);

        dismissReminderView.setOnClickListener(toolbarClickListener);
        snoozeReminderView.setOnClickListener(toolbarClickListener);
        completeEntityView.setOnClickListener(toolbarClickListener);
        archiveEntityView.setOnClickListener(toolbarClickListener);
        restoreEntityView.setOnClickListener(toolbarClickListener);
        deleteEntityView.setOnClickListener(toolbarClickListener);
    }

    public interface ToolbarListener {
        void onToolbarItemClicked(int viewId);
    }

    public void setButtonClickListener(ToolbarListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public MyBottomToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyBottomToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The show list is applied before the hide list, so an id in both ends up hidden. Ids in
     * neither list keep their current visibility, unknown ids are ignored and a null list is
     * skipped. Example: showing complete, archive and delete while hiding the other three gives a
     * weight sum of 3.
     */
    public void setMenuOptions(List<Integer> itemsToShow, List<Integer> itemsToHide) {
        LogUtils.logDebug(logTag, "onPrepareBottomToolbarMenuOptions(): showItemResIds: %s, hideItemResIds: %s", itemsToShow, itemsToHide);
        if (itemsToShow != null) {
            for (int showResId : itemsToShow) {
                switch (showResId) {
                    case R.id.dismiss_reminder:
                        dismissReminderView.setVisibility(VISIBLE);
                        break;
                    case R.id.snooze_reminder:
                        snoozeReminderView.setVisibility(VISIBLE);
                        break;
                    case R.id.complete_entity:
                        completeEntityView.setVisibility(VISIBLE);
                        break;
                    case R.id.archive_entity:
                        archiveEntityView.setVisibility(VISIBLE);
                        break;
                    case R.id.delete_entity:
                        deleteEntityView.setVisibility(VISIBLE);
                        break;
                    case R.id.restore_entity:
                        restoreEntityView.setVisibility(VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }

        if (itemsToHide != null) {
            for (int hideResId : itemsToHide) {
                switch (hideResId) {
                    case R.id.dismiss_reminder:
                        dismissReminderView.setVisibility(GONE);
                        break;
                    case R.id.snooze_reminder:
                        snoozeReminderView.setVisibility(GONE);
                        break;
                    case R.id.complete_entity:
                        completeEntityView.setVisibility(GONE);
                        break;
                    case R.id.archive_entity:
                        archiveEntityView.setVisibility(GONE);
                        break;
                    case R.id.delete_entity:
                        deleteEntityView.setVisibility(GONE);
                        break;
                    case R.id.restore_entity:
                        restoreEntityView.setVisibility(GONE);
                        break;
                    default:
                        break;
                }
            }
        }

        // Counts all six buttons after both passes, not only the ids that were passed in.
        setWeightSum(countVisible(dismissReminderView,
                snoozeReminderView,
                completeEntityView,
                archiveEntityView,
                deleteEntityView,
                restoreEntityView));
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE views are both left out.
     */
    private int countVisible(View... views) {
        int visible = 0;
        for (View myView: views) {
            if (myView.getVisibility() == View.VISIBLE) {
                visible++;
            }
        }

        return visible;
    }
}
