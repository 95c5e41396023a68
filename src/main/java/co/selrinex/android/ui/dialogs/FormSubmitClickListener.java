/*
 * Handles the dialog's submit button. On the send-form page it checks the email address and the
 * text, files both as a silent crash report, and closes the dialog. On any other page it only
 * closes the dialog.
 */
package co.selrinex.android.ui.dialogs;

import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import co.selrinex.android.R;

import org.acra.ACRA;
import org.acra.ErrorReporter;

class FormSubmitClickListener implements View.OnClickListener {
    final AboutHelpDialog fragment;

    FormSubmitClickListener(AboutHelpDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int flipperChild = fragment.switcher.getDisplayedChild();
        // Child 1 of the switcher is the send form; BackKeyFlipperListener tests the same index.
        boolean formOpen = flipperChild == 1;
        if (formOpen) {
            // An empty or malformed address fails the pattern, so the toast is shown and the
            // dialog stays open for correction.
            if (!Patterns.EMAIL_ADDRESS.matcher(fragment.sendFormLayout.getEmailAddress()).matches()) {
                Toast.makeText(fragment.getActivity(), R.string.form_invalid_email_address, Toast.LENGTH_LONG).show();
                return;
            }

            int textLength = fragment.sendFormLayout.getFormInput().length();

            if (textLength == 0) {
                // The toast names the kind of form: the feature-request hint selects the feature
                // message, and every other hint selects the problem message.
                int id = (fragment.formHintResourceId == R.string.send_form_feature_request_hint) ? R.string.form_empty_toast_feature : R.string.form_empty_toast_problem;
                Toast.makeText(fragment.getActivity(), id, Toast.LENGTH_LONG).show();
                return;
            }

            // The same hint test picks the report type, so for example a form opened with the
            // feature-request hint is reported as "FEATURE REQUEST".
            String st = (fragment.formHintResourceId == R.string.send_form_feature_request_hint) ? "FEATURE REQUEST" : "PROBLEM";
            ErrorReporter reporter = ACRA.getErrorReporter();
            // Report type, email and text are attached as custom data for this report only.
            reporter.putCustomData("REPORT_TYPE", st);
            reporter.putCustomData("FORM_EMAIL", fragment.sendFormLayout.getEmailAddress());
            reporter.putCustomData("FORM_INPUT", fragment.sendFormLayout.getFormInput());
            // A null throwable makes ACRA send a report without an exception, carrying the custom
            // data set just above.
            reporter.handleSilentException(null);
            reporter.removeCustomData("REPORT_TYPE");
            reporter.removeCustomData("FORM_EMAIL");
            reporter.removeCustomData("FORM_INPUT");

            Toast.makeText(fragment.getActivity(), R.string.form_submission_toast, Toast.LENGTH_LONG).show();
            fragment.dismiss();
        } else {
            fragment.dismiss();
        }
    }
}
