/*
 * Shows an about-and-help dialog whose ViewSwitcher flips between a main page (child 0) and a
 * feedback form. The dialog's positive and negative buttons are relabelled and shown or hidden to
 * match the page. Click listeners built in onCreateDialog call back into showFeedbackForm,
 * returnFromSendForm, recordTap and sendSupportEmail, and they share the switcher, form layout and
 * draft text through package-private fields. A twelve-tap sequence on the logo and version caption
 * reveals a send-data section, and the page and form hint survive recreation through the
 * saved-instance bundle.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import co.selrinex.android.R;
import co.selrinex.android.ui.helpers.DrawerAnalytics;
import co.selrinex.android.ui.helpers.UiUtils;
import co.selrinex.android.ui.layouts.SendFormLayout;

import java.io.File;
import java.util.List;

import org.acra.ACRA;

public class AboutHelpDialog extends androidx.fragment.app.DialogFragment {

    ViewSwitcher switcher = null;
    SendFormLayout sendFormLayout = null;
    private TextView versionText = null;
    private TextView versionCaption = null;
    private ImageView logoImage = null;
    TextView sendDataCode = null;
    Button sendDataButton = null;
    private Button secondaryButton = null;
    private Button primaryButton = null;
    private View sendDataLayout = null;

    /**
     * Hint resource of the form last opened, zero until any form is shown; it ties the draft in
     * formInput to one kind of form.
     */
    int formHintResourceId = 0;
    /**
     * Draft text captured when leaving the form; it is put back only when a form with the same
     * hint resource is opened again.
     */
    private String formInput = null;

    /**
     * Ring buffer of the ids of the last twelve tapped views, written at tapIndex.
     */
    private int[] tapHistory = new int[12];
    /**
     * Filled in onCreateDialog. Read from index 0 (oldest) to 11 (newest), it is logo, caption,
     * logo, logo, caption, caption, logo, logo, logo, caption, caption, caption.
     */
    private int[] expectedSequence = new int[12];
    private int tapIndex = 0;

    private String installId = null;
    /**
     * Null when there is no install id or the digest is too short; in that case no text watcher is
     * attached to the send-data code field.
     */
    String dbKey = null;

    /**
     * Leaves the form: saves the typed text as the draft, empties the form, flips back to the main
     * page and restores the main page's buttons. The negative button becomes INVISIBLE, so it
     * still takes up its space.
     */
    final void returnFromSendForm() {
        String input = this.sendFormLayout.getFormInput();
        this.formInput = input;
        this.sendFormLayout.clearFormInput();
        switcher.showPrevious();

        androidx.appcompat.app.AlertDialog dlg = (androidx.appcompat.app.AlertDialog) getDialog();
        Button positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setText(R.string.about_help_positive_button);

        Button negativeButton = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs after the AlertDialog is shown, so getButton can return the real buttons. Putting a
     * View click listener on a button replaces the AlertDialog's own handler, so presses no longer
     * dismiss the dialog by themselves. Visibility and label follow the switcher's current child,
     * so a page restored from saved state gets matching buttons.
     */
    @Override
    public void onStart() {
        super.onStart();

        androidx.appcompat.app.AlertDialog dlg = (androidx.appcompat.app.AlertDialog) getDialog();
        Button secondaryButton = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (secondaryButton != null) {
            secondaryButton.setVisibility(switcher.getDisplayedChild() == 0 ? View.INVISIBLE : View.VISIBLE);
            secondaryButton.setOnClickListener(new NavigateBackClickListener(this));
        }
        Button primaryButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        if (primaryButton != null) {
            primaryButton.setOnClickListener(new FormSubmitClickListener(this));
            if (switcher.getDisplayedChild() != 0) {
                primaryButton.setText(R.string.positive_button_form);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Tags ACRA crash reports with the dialog's lifecycle; onDismiss writes the matching
        // DESTROY value under the same key.
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: ABOUT_HELP");
        androidx.fragment.app.FragmentActivity context = getActivity();
        final Resources res = getResources();
        installId = org.acra.util.Installation.id(context);
        dbKey = deriveVerificationCode(installId);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.MyAlertDialogTheme);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.about_help_layout, null);
        switcher = (ViewSwitcher) view.findViewById(R.id.about_help_view_switcher);
        sendDataLayout = view.findViewById(R.id.send_data_layout);
        sendFormLayout = (SendFormLayout) view.findViewById(R.id.help_about_send_form);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        switcher.setOutAnimation(fadeOutAnimation);
        switcher.setInAnimation(fadeInAnimation);

        // Restores the page and form hint that onSaveInstanceState wrote, so the keys must match.
        // A zero hint means no form had been opened, and the form keeps its default hint.
        if (savedInstanceState != null) {
            int displayedChild = savedInstanceState.getInt("about_help_view_switcher_displayed_index");
            switcher.setDisplayedChild(displayedChild);
            formHintResourceId = savedInstanceState.getInt("form_hint_resource_id");
            if (formHintResourceId != 0) {
                sendFormLayout.setFormInputHintResourceId(formHintResourceId);
            }
        }

        //version text
        versionText = (TextView) view.findViewById(R.id.version);
        versionText.setText("0.5.9 Beta");

        //version caption
        logoImage = (ImageView) view.findViewById(R.id.logo_imageview);
        // Taps on both targets make no click sound.
        logoImage.setSoundEffectsEnabled(false);
        versionCaption = (TextView) view.findViewById(R.id.version_caption);
        versionCaption.setSoundEffectsEnabled(false);
        ViewIdClickListener clickHandler = new ViewIdClickListener(this);
        versionCaption.setOnClickListener(clickHandler);
        logoImage.setOnClickListener(clickHandler);
        // The expected sequence is built from the views' runtime ids, so it can only be filled
        // after the views are found; recordTap compares tapped ids against it.
        expectedSequence[8] = logoImage.getId();
        expectedSequence[7] = logoImage.getId();
        expectedSequence[6] = logoImage.getId();
        expectedSequence[3] = logoImage.getId();
        expectedSequence[2] = logoImage.getId();
        expectedSequence[0] = logoImage.getId();
        expectedSequence[11] = versionCaption.getId();
        expectedSequence[10] = versionCaption.getId();
        expectedSequence[9] = versionCaption.getId();
        expectedSequence[5] = versionCaption.getId();
        expectedSequence[4] = versionCaption.getId();
        expectedSequence[1] = versionCaption.getId();
        //end version caption

        // send data layout
        sendDataCode = (TextView) view.findViewById(R.id.send_data_code);
        sendDataButton = (Button) view.findViewById(R.id.send_data_button);
        sendDataButton.setOnClickListener(new ExtractDataClickListener(this));
        // The code field's watcher exists only when a code could be derived.
        if (dbKey != null) {
            TextWatcher watcher = new SendDataCodeWatcher(this);
            sendDataCode.addTextChangedListener(watcher);
        }

        //feature request
        final View featureRequestView = view.findViewById(R.id.feature_request);
        featureRequestView.setOnClickListener(new FeatureRequestClickListener(this));

        //problem report
        final View problemReportView = view.findViewById(R.id.report_problem);
        problemReportView.setOnClickListener(new ReportProblemClickListener(this));

        //contact support
        final View contactSupportView = view.findViewById(R.id.contact_by_email);
        contactSupportView.setOnClickListener(new FormClickListener(this));

        builder.setView(view);
        builder.setPositiveButton(R.string.about_help_positive_button, new CancelDialogClickListener(this));
        builder.setNegativeButton(R.string.about_help_negative_button, new ConfirmDialogClickListener(this));

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new BackKeyFlipperListener(this));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dlg) {
        super.onDismiss(dlg);

        Context context = getActivity();

        DrawerAnalytics.onDialogDismissed(context);
        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: ABOUT_HELP");
    }

    // deriveVerificationCode returns the derived verification code associated with this installation
    private String deriveVerificationCode(String installId) {

        // Returns null when there is no install id or when the digest from UiUtils.md5 has six or
        // fewer characters.
        String code = null;
        if (installId != null) {
            String md5 = UiUtils.md5(installId);
            // Interleaves characters from both ends of the digest: index 3, last, index 2, second
            // to last, index 1, third to last. For example, a digest "abcdefgh" gives d, h, c, g,
            // b, f, so the code is "dhcgbf".
            if (md5 != null && md5.length() > 6) {
                char char0 = md5.charAt(3);
                char char1 = md5.charAt(md5.length() - 1);
                char char2 = md5.charAt(2);
                char char3 = md5.charAt(md5.length() - 2);
                char char4 = md5.charAt(1);
                char char5 = md5.charAt(md5.length() - 3);
                code = "" + char0 + char1 + char2 + char3 + char4 + char5;
            }
        }

        return code;
    }

    // Shows the send data layout once the last 12 taps match the expected sequence
    void recordTap(int resId) {

        // The tap is stored before matching, so the newest tap takes part in the comparison.
        tapHistory[tapIndex] = resId;

        boolean match = true;
        // Walks back from the newest slot (i = tapIndex) against expectedSequence from its last
        // entry, twelve steps in all; a negative i wraps to the end of the ring. Example: with
        // tapIndex 3, slots 3 to 0 are checked against entries 11 to 8, then slots 11 to 4 against
        // entries 7 to 0.
        for (int i=tapIndex, j=expectedSequence.length -1; i > tapIndex - expectedSequence.length; i--, j--) {
            int index = i < 0 ? i + tapHistory.length : i;
            if (tapHistory[index] != expectedSequence[j]) {
                match = false;
                break;
            }
        }

        // A match only makes the section visible; nothing in this class hides it again.
        if (match) {
            sendDataLayout.setVisibility(View.VISIBLE);
        }

        // Wraps from 12 back to 0, so the next tap overwrites the oldest entry.
        ++tapIndex;
        if (tapIndex == expectedSequence.length) {
            tapIndex = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page and the form hint under the keys onCreateDialog reads back.
        outState.putInt("about_help_view_switcher_displayed_index", switcher.getDisplayedChild());
        outState.putInt("form_hint_resource_id", formHintResourceId);
    }

    /**
     * Opens an email chooser addressed to the support address, with a body of app and device
     * details. A non-null dataZipPath adds "with data" to the subject, the db key line and the
     * file attachment. The preferences line is added only when prefs is non-null.
     */
    void sendSupportEmail(String dataZipPath, String dbKey, String prefs) {

        Resources res = getResources();
        String supportAddr = res.getString(R.string.support_email);
        String appName = res.getString(R.string.app_name);
        String[] recipients = new String[]{supportAddr};
        String subject = appName + " 0.5.9 Beta Support";
        if (dataZipPath != null) {
            subject = subject + " with data";
        }
        String text = "-----------------------------\n" +
                "Please don't remove the following information:\n\n" +
                appName + " " + "Version" + ": " + "0.5.9" + " " + "Beta" + "\n" +
                UiUtils.getAndroidVersionString() + "\n" +
                "Manufacture and Model" + ": " + UiUtils.getDeviceName() + "\n" +
                "Device" + ": " + Build.DEVICE + "\n" +
                "Brand" + ": " + Build.BRAND + "\n" +
                "Product" + ": " + Build.PRODUCT + "\n" +
                "Install Id" + ": " + installId + "\n";
        if (prefs != null) {
            text = text + "preferences" + ":" + prefs + "\n";
        }
        if (dataZipPath != null) {
            text = text + "db key" + ":" + dbKey + "\n";
        }
        text = text + "-----------------------------\n\n" +
                "Begin your comments or inquiries here:\n\n";

        final String mailto = "mailto";
        Uri uri = Uri.fromParts(mailto, supportAddr, null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        if (dataZipPath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dataZipPath)));
        }
        PackageManager packageManager = getActivity().getPackageManager();
        // Checking for a handler first avoids the ActivityNotFoundException that startActivity
        // throws when no app can take the intent; the user gets a toast instead.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);

        if (apps.size() > 0) {
            String title = "Send email...";
            Intent chooser = Intent.createChooser(intent, title);
            startActivity(chooser);
        } else {
            Context context = getActivity();
            Toast.makeText(context, R.string.email_app_missing, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the form page set up for one kind of request. The saved draft returns only if its hint
     * matches hintResId, so text typed in one kind of form is not carried into another. The hint
     * is then recorded so that the next draft saved by returnFromSendForm belongs to this form.
     */
    void showFeedbackForm(int captionResId, int hintResId, int messageResId, int drawableResId) {

        sendFormLayout.setCaptionResourceId(captionResId);
        sendFormLayout.setFormInputHintResourceId(hintResId);
        sendFormLayout.setMessageToUserResourceId(messageResId);
        sendFormLayout.setCaptionImage(drawableResId);
        if (formHintResourceId == hintResId && formInput != null) {
            sendFormLayout.setFormInputText(formInput);
        }
        formHintResourceId = hintResId;
        // A ViewSwitcher holds two children, so from the main page showNext moves to the form.
        switcher.showNext();
        androidx.appcompat.app.AlertDialog dlg = (androidx.appcompat.app.AlertDialog) getDialog();
        Button positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setText(R.string.positive_button_form);

        Button negativeButton = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setVisibility(View.VISIBLE);
        sendFormLayout.focusEmailField(getActivity());
    }

}
