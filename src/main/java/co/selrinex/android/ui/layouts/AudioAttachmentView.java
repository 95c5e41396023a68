/*
 * Shows one audio attachment in a card with play/pause, a delete checkbox, a source icon, an
 * editable description, a seek bar and a time label, and reports user actions through
 * AudioAttachmentListener. The description and seek bar watchers are attached once after
 * inflation. bind then refreshes every widget and swaps in new click and checked handlers that
 * hold the current checked state and listener. updatingFromBinding is true for the whole of bind,
 * and the widget setters there fire the attached watchers while it is set.
 */
package co.selrinex.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import co.selrinex.android.R;
import co.selrinex.android.model.Attachment;
import co.selrinex.android.util.DateHelper;

public class AudioAttachmentView extends CardView {

    public interface AudioAttachmentListener {
        void onDescriptionChanged(String description);
        void onPlayPauseClicked();
        void onDeleteClicked();
        void onSeekRequested(int position);
    }

    AudioAttachmentListener listener;

    private ImageView playPauseButton;
    private CheckBox deleteCheckBox;
    private ImageView audioTypeIcon;
    private EditText descriptionEdit;
    private SeekBar playbackSeekBar;
    private TextView durationText;

    boolean updatingFromBinding = false;

    public AudioAttachmentView(Context context) {
        super(context);
    }

    public AudioAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        deleteCheckBox = (CheckBox) findViewById(R.id.delete_audio_checkbox);
        audioTypeIcon = (ImageView) findViewById(R.id.audio_type);
        descriptionEdit = (EditText) findViewById(R.id.audio_description);
        // Added once here: a watcher added on each bind would report every edit once per bind.
        descriptionEdit.addTextChangedListener(new AudioTextWatcher(this));
        playbackSeekBar = (SeekBar) findViewById(R.id.playback_seekbar);
        playbackSeekBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
        durationText = (TextView) findViewById(R.id.audio_duration);
    }

    public void bind(Attachment attachment, boolean checked, boolean paused, long position, AudioAttachmentListener listener) {

        // Set before any widget is touched and cleared only at the end, so every setChecked,
        // setProgress and setText call below runs with it true.
        updatingFromBinding = true;

        this.listener = listener;

        // setChecked runs before the new handler is installed, so it reaches whatever handler the
        // previous bind left on the checkbox.
        deleteCheckBox.setChecked(checked);
        deleteCheckBox.setOnCheckedChangeListener(new AudioCheckedListener(this, checked, listener));
        deleteCheckBox.setEnabled(checked);

        boolean internal = attachment.isCreatedInternally();

        audioTypeIcon.setImageResource(internal ? R.drawable.playback_attachment_microphone : R.drawable.playback_attachment_speaker);

        // A checked attachment makes the description focusable in touch mode, greys the play/pause
        // icon and disables the seek bar. An unchecked one does the opposite.
        if (checked) {
            descriptionEdit.setFocusableInTouchMode(true);
            playPauseButton.setImageResource(paused ? R.drawable.play_audio_attachment_grey : R.drawable.pause_audio_attachment_grey);
            playbackSeekBar.setEnabled(false);
        } else {
            descriptionEdit.setFocusable(false);
            playPauseButton.setImageResource(paused ? R.drawable.play_audio_attachment : R.drawable.pause_audio_attachment);
            playbackSeekBar.setEnabled(true);
        }

        playPauseButton.setOnClickListener(new AudioClickListener(this, checked, listener));

        playbackSeekBar.setMax((int) attachment.getDuration());
        // Progress starts at the given position, cast to int in the same way as the duration that
        // set the maximum.
        playbackSeekBar.setProgress((int) position);

        String durationStr = getResources().getString(R.string.invalid_duration);
        durationText.setText(durationStr);

        long duration = attachment.getDuration();
        // A duration of -1 keeps the invalid_duration text, and any other value is formatted by
        // DateHelper.
        if (duration != -1) {
            durationStr = DateHelper.formatDuration(duration);
        }

        durationText.setText(durationStr);

        descriptionEdit.setText(attachment.getDescription());

        updatingFromBinding = false;
    }

    /**
     * Moves the seek bar and writes the position itself as the time label, replacing the total
     * duration that bind wrote there.
     */
    public void setPlaybackPosition(int position) {
        playbackSeekBar.setProgress(position);
        String duration = DateHelper.formatDuration(position);
        durationText.setText(duration);
    }

}
