/*
 * Opens AboutHelpDialog's feedback form for a problem report by passing its caption, hint, message
 * and icon resources to showFeedbackForm, which keeps drafts per hint.
 */
package co.selrinex.android.ui.dialogs;

import android.view.View;

import co.selrinex.android.R;

class ReportProblemClickListener implements View.OnClickListener {

    final AboutHelpDialog dialog;

    ReportProblemClickListener(AboutHelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.showFeedbackForm(R.string.send_form_problem_report_caption,
                R.string.send_form_problem_report_hint,
                R.string.send_form_problem_report_message_to_user,
                R.drawable.ic_report_problem_24dp);
    }

}
