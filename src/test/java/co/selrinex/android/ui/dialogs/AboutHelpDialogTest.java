/*
 * Drives the about/help dialog under Robolectric by clicking its views and checking toasts,
 * whether the dialog is showing, written crash reports or the mail intent it starts. showDialog
 * runs before every test and fills the shared activity, dialog and alert fields that submit and
 * sentMail rely on. The problem form is exercised with submit, which fills both fields and presses
 * the positive button. The mail tests go through sentMail, which first registers a handler for the
 * support mailto intent so the dialog can resolve it.
 */
package co.selrinex.android.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;

import co.selrinex.android.R;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpDialogTest {

    private AppCompatActivity activity;
    private AboutHelpDialog dialog;
    private AlertDialog alert;

    @Before
    public void showDialog() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog = new AboutHelpDialog();
        dialog.show(activity.getSupportFragmentManager(), "about");
        // show commits a fragment transaction that runs only when the main looper is idled, so
        // getDialog is read after this to get the shown alert.
        shadowOf(Looper.getMainLooper()).idle();
        alert = (AlertDialog) dialog.getDialog();
    }

    /**
     * Fills the address and text fields, presses the positive button, then idles so toasts and any
     * dismissal land before the caller asserts.
     */
    private void submit(String email, String text) {
        ((EditText) alert.findViewById(R.id.send_form_from_email)).setText(email);
        ((EditText) alert.findViewById(R.id.send_form_input)).setText(text);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void problemReportChecksTheFormAndReportsItsFields() throws Exception {
        alert.findViewById(R.id.report_problem).performClick();
        // The report button moves the switcher to its second child, the form that submit fills.
        assertEquals(1, dialog.switcher.getDisplayedChild());

        // A malformed address is refused with a toast and the dialog stays open, so the same form
        // can be submitted again.
        submit("not-an-address", "It crashes");
        assertEquals(activity.getString(R.string.form_invalid_email_address), ShadowToast.getTextOfLatestToast());
        assertTrue(alert.isShowing());

        // An empty problem text is refused as well, even with a valid address.
        submit("user@example.com", "");
        assertEquals(activity.getString(R.string.form_empty_toast_problem), ShadowToast.getTextOfLatestToast());
        assertTrue(alert.isShowing());

        submit("user@example.com", "It crashes");
        // Once accepted, the fields go into the written report but are not left behind as the
        // reporter's custom data.
        assertNull(ACRA.getErrorReporter().getCustomData("FORM_EMAIL"));
        assertEquals(activity.getString(R.string.form_submission_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(alert.isShowing());
        // Exactly one report file must be in the app's ACRA-approved directory, and its JSON must
        // carry the report type and both form fields.
        java.io.File[] reports = activity.getDir("ACRA-approved", 0).listFiles();
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(report, report.contains("\"REPORT_TYPE\":\"PROBLEM\"") && report.contains("\"FORM_INPUT\":\"It crashes\"")
                && report.contains("\"FORM_EMAIL\":\"user@example.com\""));
    }

    @Test
    public void supportDataButtonOpensOnlyForTheDerivedCode() {
        EditText code = (EditText) alert.findViewById(R.id.send_data_code);
        assertNotNull(dialog.dbKey);
        // Whichever of the two codes differs from dbKey is typed first, so the button is checked
        // against a surely wrong code before the right one.
        code.setText("000000".equals(dialog.dbKey) ? "111111" : "000000");
        assertFalse(dialog.sendDataButton.isEnabled());
        code.setText(dialog.dbKey);
        assertTrue(dialog.sendDataButton.isEnabled());
    }

    /**
     * Registers a mail handler for SENDTO on the support address, clicks the given view, and
     * returns the mail that the started activity's intent carries in EXTRA_INTENT.
     */
    private Intent sentMail(int clickedId) {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", activity.getString(R.string.support_email), null));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);

        alert.findViewById(clickedId).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void supportDataMailCarriesTheEncryptedDatabaseAndPreferences() throws Exception {
        // Storage reports as mounted and AsyncTasks run on the calling thread, so the send work is
        // done by the time sentMail reads the started activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A real planit.db and one stored preference give the export a database to attach and a
        // key to list.
        SQLiteDatabase db = activity.openOrCreateDatabase("planit.db", 0, null);
        db.execSQL("CREATE TABLE memos (title TEXT)");
        db.close();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("support_pref", "kept").commit();

        // Each 'l' clicks the logo and each 'c' the version caption; after this sequence the
        // send-data layout must be visible.
        for (char c : "lcllcclllccc".toCharArray()) {
            alert.findViewById(c == 'l' ? R.id.logo_imageview : R.id.version_caption).performClick();
        }
        assertEquals(View.VISIBLE, alert.findViewById(R.id.send_data_layout).getVisibility());
        ((EditText) alert.findViewById(R.id.send_data_code)).setText(dialog.dbKey);
        Intent sent = sentMail(R.id.send_data_button);

        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("support_pref"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("db key"));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] plain = Files.readAllBytes(activity.getDatabasePath("planit.db").toPath());
        // The buffer is 16 bytes longer than the plain file and a single read fills part or all of
        // it; only the first 16 bytes are compared, so the attachment must not begin as the plain
        // database does.
        byte[] enc = new byte[plain.length + 16];
        int n = activity.getContentResolver().openInputStream(stream).read(enc);
        assertTrue(n > 0);
        assertFalse(Arrays.equals(Arrays.copyOf(plain, 16), Arrays.copyOf(enc, 16)));
    }

    @Test
    public void contactBuildsTheSupportMail() {
        // The contact mail is a SENDTO whose first recipient is the support address and whose body
        // contains the install id line.
        Intent sent = sentMail(R.id.contact_by_email);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(activity.getString(R.string.support_email), sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Install Id"));
    }
}
