/*
 * Records microphone audio to the file path given in the arguments, showing a stopwatch and a
 * blinking icon while it records. A MediaRecorder is configured and prepared in onCreate, then
 * moves through RecordingState: PREPARED to STARTED, STARTED to PAUSED and back on API 24 and
 * later, and finally STOPPED once it is released. The fragment is retained, so the recorder and
 * the time fields survive rotation, while onPause interrupts recording when the activity really
 * leaves. On dismissal it finalizes the recorder, deletes an unaccepted recording, and reports OK
 * or CANCELED to the target fragment.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.selrinex.android.PlanItApplication;
import co.selrinex.android.R;
import co.selrinex.android.core.WakeLockManager;
import co.selrinex.android.util.DateHelper;
import co.selrinex.android.util.FileUtils;
import co.selrinex.android.util.LogUtils;
import co.selrinex.android.ui.layouts.TwoButtonsLayout;

import java.io.IOException;

import org.acra.ACRA;

public class RecordAudioDialog extends androidx.fragment.app.DialogFragment {

    enum RecordingState { STATE_PREPARED, STATE_STARTED, STATE_STOPPED, STATE_PAUSED }

    private TextView stopwatchText;

    private final String logTag = RecordAudioDialog.class.getName();
    private ImageView recordIcon;

    RecordingState state = RecordingState.STATE_PREPARED;
    private MediaRecorder recorder = new MediaRecorder();

    /**
     * -1 means no segment is running; otherwise this holds the elapsedRealtime at which the
     * current segment began.
     */
    private long startTime = -1;
    /**
     * Milliseconds of finished segments. -1 means nothing recorded or the file was deleted; the
     * stopwatch then shows 00:00 and onDismiss returns no result.
     */
    private long recordedDuration = -1;

    /**
     * Read in onDismiss: only an accepted recording with a duration keeps its file and yields
     * RESULT_OK.
     */
    boolean accepted = false;

    /**
     * Created by startTimer, so the removeCallbacks calls in stopRecording rely on startTimer
     * having run first.
     */
    Handler handler = null;
    Runnable timerRunnable = new PlaybackUpdateRunnable(this);

    /**
     * Also resets both time fields to -1, so the stopwatch and onDismiss treat the recording as
     * absent.
     */
    private void deleteAudioFile() {
        String outputFile = getArguments().getString("dialogAudioFilePath");
        FileUtils.deleteFile(outputFile);
        startTime = -1;
        recordedDuration = -1;
    }

    final void updateStopwatch() {

        String timeElapsed = null;

        if (recordedDuration == -1) {
            timeElapsed = "00:00";
        } else {
            // Adds the running segment, if any, to the finished ones. Example: recordedDuration
            // 5000 plus a segment started 2000 ms ago gives 7000 ms for DateHelper.formatDuration.
            long duration = startTime == -1 ? 0 : SystemClock.elapsedRealtime() - startTime;
            long millis = recordedDuration + duration;
            timeElapsed = DateHelper.formatDuration(millis);
        }

        stopwatchText.setText(timeElapsed);
    }

    private void startTimer() {
        if (handler == null) {
            handler = new Handler();
        }
        // The first start moves the total from -1 to 0 so that later segments can be added to it.
        if (recordedDuration == -1) {
            recordedDuration = 0;
        }
        startTime = SystemClock.elapsedRealtime();
        // The first tick comes after 100 ms; stopRecording cancels pending ticks with
        // removeCallbacks.
        handler.postDelayed(timerRunnable, 100);
    }

    private void startBlinking() {

        // The icon fades from opaque to clear over 700 ms and back, without end, until
        // stopRecording clears the animation.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(700);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        recordIcon.startAnimation(anim);
        state = RecordingState.STATE_STARTED;
    }

    final void startRecording() {

        LogUtils.logDebug(logTag, "startRecording(): mState: " + state);

        try {
            // Only PREPARED (first start) and PAUSED (resume on API 24+) are valid here; any other
            // state hits the assertion. Each start or resume acquires the wake lock, which
            // stopRecording releases when leaving STARTED.
            if (state == RecordingState.STATE_PREPARED) {
                recorder.start();
                WakeLockManager.getInstance().acquire(RecordAudioDialog.class.getSimpleName());
                startTimer();
                startBlinking();
            } else if (state == RecordingState.STATE_PAUSED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    recorder.resume();
                    WakeLockManager.getInstance().acquire(RecordAudioDialog.class.getSimpleName());
                    startTimer();
                    startBlinking();
                } else {
                    debug.assertions.Assertions.fail();
                }
            } else {
                debug.assertions.Assertions.fail();
            }
        } catch (RuntimeException e) {
            LogUtils.logError(logTag, "startRecording(): threw " + e.getMessage());
            Context context = PlanItApplication.getAppContext();
            Toast.makeText(context, context.getResources().getString(R.string.failed_to_start_recording), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With resumable true on API 24+, pauses so recording can continue later; otherwise it stops
     * and releases the recorder. onPause and onDismiss call it only in STARTED or PAUSED, after
     * startTimer has made the handler.
     */
    final void stopRecording(boolean resumable) {

        boolean success = true;

        LogUtils.logDebug(logTag, "stopRecording(): mState: " + state);
        // The wake lock is held only while STARTED, so stopping a paused recording does not
        // release it a second time.
        if (state == RecordingState.STATE_STARTED) {
            WakeLockManager.getInstance().release();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && resumable) {
            recorder.pause();
            state = RecordingState.STATE_PAUSED;
        } else {
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                LogUtils.logDebug(logTag, "stop threw " + e.getMessage());
                success = false;
                deleteAudioFile();
            }

            handler.removeCallbacks(timerRunnable);
            state = RecordingState.STATE_STOPPED;
            LogUtils.logDebug(logTag, "stopRecording(): releasing");
            // The recorder is never prepared again in this class, so STOPPED is final.
            recorder.release();
        }

        // while paused there is no running segment to add
        if (success && startTime != -1) {
            long duration = SystemClock.elapsedRealtime() - startTime;
            recordedDuration += duration;
        }

        startTime = -1;
        updateStopwatch();
        handler.removeCallbacks(timerRunnable);
        recordIcon.clearAnimation();
    }

    @Override
    public void onDestroyView() {
        final Dialog dlg = getDialog();
        // For a retained instance, the dismiss message would otherwise fire as the view is torn
        // down during a configuration change and close the dialog.
        if (dlg != null && getRetainInstance()) {
            dlg.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The host activity must be a BaseThemedActivity. Recording is interrupted only when the
        // activity is not just being recreated for a configuration change; on older APIs the call
        // stops and releases the recorder.
        final BaseThemedActivity activity = (BaseThemedActivity) getActivity();
        if (!activity.isChangingConfigs() && state == RecordingState.STATE_STARTED) {
            stopRecording(true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: RECORD_AUDIO");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.SlideInRightSlideOutRight);
        // requestFeature must come before the dialog's content is set, which happens after this
        // method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A stray touch outside the dialog cannot close it and end the recording.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // A running or paused recording is stopped and released; a prepared recorder that never
        // started is only released.
        if (state == RecordingState.STATE_STARTED || state == RecordingState.STATE_PAUSED) {
            stopRecording(false);
        } else if (state == RecordingState.STATE_PREPARED) {
            recorder.release();
            state = RecordingState.STATE_STOPPED;
        }

        if (!accepted && recordedDuration != -1) {
            deleteAudioFile();
        }
        // RESULT_OK needs both acceptance and a recorded duration; the extras carry a description
        // built from the current time and the duration in milliseconds.
        int result = accepted && recordedDuration != -1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        Intent data = new Intent();
        if (result == Activity.RESULT_OK) {
            final Resources res = getActivity().getResources();
            String audioDescription =
                    res.getString(R.string.default_audio_recording_description, DateHelper.formatNow());
            data.putExtra("audioDescription", audioDescription);
            data.putExtra("audioDuration", recordedDuration);
        }
        // Needs a target fragment set with setTargetFragment before the dialog is shown; the
        // result goes straight to it.
        getTargetFragment().onActivityResult(getTargetRequestCode(), result, data);

        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: RECORD_AUDIO");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not created again on configuration changes, so this recorder
        // setup runs once per dialog.
        setRetainInstance(true);
        // MediaRecorder needs this order: source, then output format, then encoder, bit rate (16
        // kbps) and output file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(16 * 1000);
        String outputFile = getArguments().getString("dialogAudioFilePath");
        recorder.setOutputFile(outputFile);

        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Context context = getActivity();
            final Resources res = context.getResources();
            Toast.makeText(context, res.getString(R.string.record_audio_mediarecoder_prepare_failure), Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * The path lives in the arguments so onCreate and deleteAudioFile can read it after
     * recreation.
     */
    public static RecordAudioDialog newInstance(String outputFile) {
        RecordAudioDialog frag = new RecordAudioDialog();
        Bundle args = new Bundle();
        args.putString("dialogAudioFilePath", outputFile);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.record_audio_dialog_layout, container, false);

        //card view
        final View cardView = view.findViewById(R.id.card_view_record_audio);
        cardView.setOnClickListener(new PlaybackToggleClickListener(this));

        //buttons
        final TwoButtonsLayout tbl = (TwoButtonsLayout) view.findViewById(R.id.two_buttons_layout);
        tbl.setButtonTexts(R.string.record_audio_button_cancel, R.string.record_audio_button_done);
        tbl.setListener(new TwoButtonsDismissListener(this));

        recordIcon = (ImageView) view.findViewById(R.id.record_button_icon);

        stopwatchText = (TextView) view.findViewById(R.id.stopwatch);
        updateStopwatch();

        // After rotation the retained fragment gets a new icon view, so blinking is restarted
        // here; the updateStopwatch call above already shows the current time.
        if (state == RecordingState.STATE_STARTED) {
            startBlinking();
        }

        return view;
    }
}
