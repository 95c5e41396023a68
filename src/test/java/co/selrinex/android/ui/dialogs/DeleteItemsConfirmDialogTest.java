package co.selrinex.android.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.selrinex.android.preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class DeleteItemsConfirmDialogTest {

    private final List<String> answers = new ArrayList<>();
    /** Held here, since the dialog keeps its listener only weakly. */
    private final DeleteItemsConfirmDialog.DeleteItemsListener listener =
            (delete, type, data, data2) -> answers.add(delete + " " + type.ordinal() + " " + data + " " + data2);
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private AlertDialog show() {
        DeleteItemsConfirmDialog dialog = DeleteItemsConfirmDialog.newInstance(
                DeleteItemsConfirmDialog.DeleteDialogType.SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS_AND_TASKS,
                Arrays.asList(1L, 2L), Arrays.asList(3L));
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), "simpleConfirmDeletionItemDialogTag");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    private void click(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmsBothKindsAndTurnsOffAskingOnlyWhenTicked() {
        AlertDialog alert = show();
        assertEquals("Delete 3 items?",
                ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        click(alert, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[false 2 [1, 2] [3]]", answers.toString());
        assertTrue(AppPreferences.getInstance().shouldConfirmMemoDeletion());

        alert = show();
        CheckBox dontAsk = findCheckBox(alert);
        dontAsk.setChecked(true);
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[false 2 [1, 2] [3], true 2 [1, 2] [3]]", answers.toString());
        assertFalse(AppPreferences.getInstance().shouldConfirmMemoDeletion());
        assertFalse(AppPreferences.getInstance().shouldConfirmTaskDeletion());
    }

    private static CheckBox findCheckBox(AlertDialog alert) {
        ArrayList<android.view.View> found = new ArrayList<>();
        alert.getWindow().getDecorView().findViewsWithText(found, "Delete memos and tasks without asking",
                android.view.View.FIND_VIEWS_WITH_TEXT);
        return (CheckBox) found.get(0);
    }
}
