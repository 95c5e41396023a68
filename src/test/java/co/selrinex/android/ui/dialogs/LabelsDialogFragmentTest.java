package co.selrinex.android.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.selrinex.android.R;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.model.Label;
import co.selrinex.android.ui.MainActivity;

/** The labels dialog in editing mode: add, rename, and delete after the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class LabelsDialogFragmentTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static List<String> names(Context context) throws Exception {
        List<String> names = new ArrayList<>();
        for (Label label : DatabaseManager.getInstance(context).getProjectRepository().getAllLabels()) {
            names.add(label.getName());
        }
        return names;
    }

    @Test
    public void labelIsAddedRenamedAndDeletedAfterConfirmation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager.reset();
        DatabaseManager.reopen(context, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LabelsDialogFragment dialog = LabelsDialogFragment.newInstance(
                LabelsDialogFragment.DialogType.LABELS_DIALOG_TYPE_EDITING, R.string.labels_dialog_caption_editing_not_editing_mode);
        dialog.show(main.getSupportFragmentManager(), "labels");
        settle();
        EditText name = dialog.getView().findViewById(R.id.new_label_text_view);

        name.setText("  ");
        dialog.getView().findViewById(R.id.label_operation_button).performClick();
        assertEquals(context.getString(R.string.empty_label_on_add), ShadowToast.getTextOfLatestToast());
        name.setText("work");
        dialog.getView().findViewById(R.id.label_operation_button).performClick();
        settle();
        assertEquals(context.getString(R.string.label_added), ShadowToast.getTextOfLatestToast());
        assertEquals("[work]", names(context).toString());

        Label work = DatabaseManager.getInstance(context).getProjectRepository().getAllLabels().get(0);
        dialog.startEditing(work);
        name.setText("job");
        dialog.getView().findViewById(R.id.label_operation_button).performClick();
        settle();
        assertEquals("[job]", names(context).toString());

        dialog.deleteLabel(work);
        settle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("deleteLabelDialogFragmentTag");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("[]", names(context).toString());
        assertEquals(context.getString(R.string.label_deleted), ShadowToast.getTextOfLatestToast());
    }
}
