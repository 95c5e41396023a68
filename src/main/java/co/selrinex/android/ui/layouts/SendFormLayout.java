/*
 * A LinearLayout for a send form with a caption, a message to the user, an email field and a
 * free-text input. onFinishInflate looks up all four views by id, so every getter and setter needs
 * XML inflation with those ids to have finished first. The setters take resource ids for text,
 * hint and caption drawable, apart from setFormInputText, which takes a string. The getters return
 * the current field text.
 */
package co.selrinex.android.ui.layouts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selrinex.android.R;
import co.selrinex.android.ui.helpers.DrawerAnalytics;

public class SendFormLayout extends LinearLayout
{
    private TextView captionView;
    private TextView messageView;
    private EditText emailField;
    private EditText inputField;

    public SendFormLayout(Context context)
    {
        super(context);
        // onFinishInflate runs only after XML inflation, so an instance made through this
        // constructor in code keeps these views null.
        captionView = null;
        messageView = null;
        emailField = null;
        inputField = null;
    }

    public void focusEmailField(Activity activity)
    {
        // Focuses the email field first and then shows the soft keyboard for it through
        // DrawerAnalytics, using the given activity.
        emailField.requestFocus();
        DrawerAnalytics.showKeyboard(activity, emailField);
    }

    public String getEmailAddress()
    {
        // Returns the text exactly as typed; no trimming or checking happens here.
        return emailField.getText().toString();
    }

    public String getFormInput()
    {
        return inputField.getText().toString();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        captionView = (TextView) findViewById(R.id.send_form_caption);
        messageView = (TextView) findViewById(R.id.send_form_message);
        emailField = (EditText) findViewById(R.id.send_form_from_email);
        inputField = (EditText) findViewById(R.id.send_form_input);
    }

    public void setCaptionImage(int captionResourceId)
    {
        // The resource is drawn on the caption's left side; 0 for the other three sides means no
        // drawable there.
        captionView.setCompoundDrawablesWithIntrinsicBounds(captionResourceId, 0, 0, 0);
    }

    public void setCaptionResourceId(int captionResourceId)
    {
        // The int overload of setText treats the value as a string resource id, not as text.
        captionView.setText(captionResourceId);
    }

    public void setFormInputHintResourceId(int formInputHintResourceId)
    {
        inputField.setHint(formInputHintResourceId);
    }

    public void setFormInputText(String formInputText)
    {
        // Unlike the other setters, this one takes a plain string instead of a resource id.
        inputField.setText(formInputText);
    }

    public void setMessageToUserResourceId(int messageToUserResourceId)
    {
        messageView.setText(messageToUserResourceId);
    }

    public void clearFormInput()
    {
        // Empties the existing editable in place instead of setting new text.
        inputField.getText().clear();
    }

    public SendFormLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        captionView = null;
        messageView = null;
        emailField = null;
        inputField = null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SendFormLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        captionView = null;
        messageView = null;
        emailField = null;
        inputField = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SendFormLayout(Context context, AttributeSet attrs, int defStyle, int defStyles)
    {
        super(context, attrs, defStyle, defStyles);
        captionView = null;
        messageView = null;
        emailField = null;
        inputField = null;
    }
}
