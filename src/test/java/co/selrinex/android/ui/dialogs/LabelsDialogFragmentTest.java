/*
 * Checks the labels dialog and the Labels tab against the label rows stored in the database. names
 * reads every label back from the repository, so each assertion concerns what was stored, not what
 * is drawn. The first test opens the dialog in editing mode over MainActivity and walks through
 * add, rename and a confirmed delete, checking the toasts; the second drags one label row onto
 * another in the Labels tab with synthetic touch events. settle follows each action so that its
 * results land before the checks.
 */
package co.selrinex.android.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.host.StartApp;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.Label;
import co.selrinex.android.ui.MainActivity;
import co.selrinex.android.ui.details.TabsFragment;

/** The labels dialog in editing mode: add, rename, delete after the confirmation, reorder by drag. */
@RunWith(RobolectricTestRunner.class)
public class LabelsDialogFragmentTest {

    private static void settle() throws InterruptedException {
        StartApp.settle(40, 0, 25);
    }

    /**
     * Label names in the order getAllLabels returns them; the drag test reads that order as the
     * stored order.
     */
    private static List<String> names(Context context) throws Exception {
        List<String> names = new ArrayList<>();
        for (Label label : DatabaseManager.getInstance(context).getLabelRepository().getAllLabels()) {
            names.add(label.getName());
        }
        return names;
    }

    @Test
    public void labelIsAddedRenamedAndDeletedAfterConfirmation() throws Exception {
        Context context = StartApp.freshData();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LabelsDialogFragment dialog = LabelsDialogFragment.newInstance(
                LabelsDialogFragment.DialogType.LABELS_DIALOG_TYPE_EDITING, R.string.labels_dialog_caption_editing_not_editing_mode);
        dialog.show(main.getSupportFragmentManager(), "labels");
        settle();
        EditText name = dialog.getView().findViewById(R.id.new_label_text_view);

        // A name made only of spaces is refused with a toast, and the later '[work]' check shows
        // that nothing was stored.
        name.setText("  ");
        dialog.getView().findViewById(R.id.label_operation_button).performClick();
        assertEquals(context.getString(R.string.empty_label_on_add), ShadowToast.getTextOfLatestToast());
        name.setText("work");
        dialog.getView().findViewById(R.id.label_operation_button).performClick();
        settle();
        assertEquals(context.getString(R.string.label_added), ShadowToast.getTextOfLatestToast());
        assertEquals("[work]", names(context).toString());

        Label work = DatabaseManager.getInstance(context).getLabelRepository().getAllLabels().get(0);
        // startEditing puts the dialog in rename mode, so the same operation button now renames
        // the label instead of adding one.
        dialog.startEditing(work);
        name.setText("job");
        dialog.getView().findViewById(R.id.label_operation_button).performClick();
        settle();
        assertEquals("[job]", names(context).toString());

        // A memo linked to the label checks that deleting the label also removes the link; work
        // still holds the id of the renamed label.
        ExtendedMemoData memo = new ExtendedMemoData();
        memo.getLabels().add(work);
        long memoId = DatabaseManager.getInstance(context).getMemoRepository().addItem(memo);
        // deleteLabel only asks at first: the label stays until the confirmation dialog's positive
        // button is pressed.
        dialog.deleteLabel(work);
        settle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("deleteLabelDialogFragmentTag");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("[]", names(context).toString());
        // the deleted label's link to the memo goes with it
        assertEquals(0, DatabaseManager.getInstance(context).getMemoRepository().getItem(memoId).getLabels().size());
        assertEquals(context.getString(R.string.label_deleted), ShadowToast.getTextOfLatestToast());
    }

    // In the Labels tab a long press picks up the first label and dropping it on the second swaps
    // their stored order.
    @Test
    public void labelDraggedOntoAnotherSwapsStoredOrder() throws Exception {
        Context context = StartApp.freshData();
        for (String n : new String[] {"home", "work"}) {
            Label label = new Label();
            label.setName(n);
            label.setColor(0xff3366cc);
            DatabaseManager.getInstance(context).getLabelRepository().addLabel(label);
        }
        MainActivity main = (MainActivity) StartApp.launch();
        TabsFragment tabs = StartApp.tabs(main);
        tabs.setCurrentTab(1);
        settle();
        RecyclerView rv = tabs.getLabelsFragment().recyclerView;
        View from = rv.getChildAt(0);
        View to = rv.getChildAt(1);
        // The press starts at the centre of the first row; dx and dy are the offset from the first
        // row to the second.
        float x = from.getX() + from.getWidth() / 2f, y = from.getY() + from.getHeight() / 2f;
        float dx = to.getX() - from.getX(), dy = to.getY() - from.getY();
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout, with 200 ms to spare, turns the press into a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The moves go to 1/3, 2/3, 1 and 4/3 of the offset; with dy of 90 px that is 30, 60, 90
        // and 120, ending a third past the second row where the finger lifts.
        for (int i = 1; i <= 4; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 3, y + dy * i / 3, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx * 4 / 3, y + dy * 4 / 3, 0));
        // A second of looper time lets the drop finish before the stored order is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
        // After the drop, work is stored before home.
        assertEquals("[work, home]", names(context).toString());
    }
}
