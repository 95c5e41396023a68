/*
 * Opens the dialog's feedback form with the feature-request caption, hint, user message and icon.
 */
package co.selrinex.android.ui.dialogs;

import android.view.View;

import co.selrinex.android.R;

class FeatureRequestClickListener implements View.OnClickListener {
  final AboutHelpDialog fragment;

  FeatureRequestClickListener(AboutHelpDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    int captionId = R.string.send_form_feature_request_caption;
    // FormSubmitClickListener labels a submission as a feature request when formHintResourceId
    // equals this hint id, so the two must stay in sync.
    int hintId = R.string.send_form_feature_request_hint;
    int buttonId = R.string.send_form_feature_request_message_to_user;
    int imageId = R.drawable.ic_feature_request;

    fragment.showFeedbackForm(captionId, hintId, buttonId, imageId);
  }
}
