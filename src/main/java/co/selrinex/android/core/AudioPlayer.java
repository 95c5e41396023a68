/*
 * Plays one audio source at a time through a single MediaPlayer and reports playback to registered
 * listeners. load creates or resets the player, sets the data source and starts asynchronous
 * preparation; the prepared callback then calls playFrom with the position stored in
 * m_pendingSeek. playFrom takes a wake lock, starts playback and schedules a ProgressTicker every
 * 500 ms on BackgroundScheduler. pause, stop and the completion and error listeners move the state
 * on, release the wake lock held while PLAYING and cancel the ticker; those listener classes read
 * and change the package-private fields directly.
 */
package co.selrinex.android.core;

import android.media.MediaPlayer;
import android.net.Uri;

import co.selrinex.android.PlanItApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioPlayer {
    private static AudioPlayer instance;
    /**
     * Position to start from once preparation finishes; load sets it and PlaybackPreparedListener
     * reads it.
     */
    int m_pendingSeek;
    private ProgressTicker m_progressTicker;
    MediaPlayer m_mediaPlayer = null;
    /**
     * RESET means no MediaPlayer exists; every other state relies on m_mediaPlayer being non-null.
     */
    PlaybackState m_playbackState = PlaybackState.RESET;
    /**
     * -1 marks no loaded source; load compares it with the caller's id to tell a new source from
     * the current one.
     */
    long m_sourceId = -1;
    List<PlaybackListener> m_listeners = new ArrayList<>();

    public enum PlaybackState {
        RESET,
        PREPARING,
        PLAYING,
        PAUSED,
        COMPLETED
    }

    public interface PlaybackListener {
        void onComplete(long sourceId, int duration);

        void onPause(long sourceId, int currentPosition);

        void onProgress(long sourceId, int currentPosition);

        void onRelease(long sourceId);

        void onStart(long sourceId);

        void onStop(long sourceId, int currentPosition);
    }

    // Reports the playback position to the listeners every 500 ms
    private class ProgressTicker implements Runnable {
        private ProgressTicker() {
        }

        @Override // java.lang.Runnable
        public void run() {
            int currentPosition = AudioPlayer.this.m_mediaPlayer.getCurrentPosition();
            for (PlaybackListener listener : AudioPlayer.this.m_listeners) {
                listener.onProgress(AudioPlayer.this.m_sourceId, currentPosition);
            }
            // Reschedules itself, so ticks continue until stopTicker cancels the pending post.
            BackgroundScheduler.postDelayed(AudioPlayer.this.m_progressTicker, 500L);
        }
    }

    /**
     * Cancels the pending tick and drops the reference; playFrom makes a fresh ticker each time
     * playback starts.
     */
    final void stopTicker() {
        BackgroundScheduler.cancel(this.m_progressTicker);
        this.m_progressTicker = null;
    }

    private void attachListeners() {
        this.m_mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));
        this.m_mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener(this));
        this.m_mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
    }

    /**
     * The wake lock is taken on entering PLAYING, so it is released only from that state;
     * WakeLockManager asserts that a lock is held when releasing.
     */
    final void releaseWakeLock() {
        if (this.m_playbackState == PlaybackState.PLAYING) {
            WakeLockManager.getInstance().release();
        }
    }

    /**
     * releaseWakeLock reads the state, so it must run before the state becomes RESET; the player
     * is released, so the next load builds a new one.
     */
    final void reset() {
        releaseWakeLock();
        this.m_sourceId = -1L;
        this.m_playbackState = PlaybackState.RESET;
        this.m_mediaPlayer.release();
        this.m_mediaPlayer = null;
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void addListener(PlaybackListener listener) {
        this.m_listeners.add(listener);
    }

    public void removeListener(PlaybackListener listener) {
        this.m_listeners.remove(listener);
    }

    // Returns false if the data source could not be set
    public boolean load(String uri, long sourceId, int position) {
        boolean success = true;
        boolean needPrepare = false;
        if (this.m_playbackState == PlaybackState.RESET) {
            this.m_mediaPlayer = new MediaPlayer();
            attachListeners();
            needPrepare = true;
        } else {
            // Same source: nothing is reloaded. Paused or completed playback restarts at position,
            // playing seeks, and during preparation the position is stored for the prepared
            // callback.
            if (this.m_sourceId == sourceId) {
                if ((this.m_playbackState == PlaybackState.PAUSED) || (this.m_playbackState == PlaybackState.COMPLETED)) {
                    playFrom(position);
                } else if (this.m_playbackState == PlaybackState.PLAYING) {
                    this.m_mediaPlayer.seekTo(position);
                } else if (this.m_playbackState == PlaybackState.PREPARING) {
                    this.m_pendingSeek = position;
                }
            } else {
                // Different source: listeners get onStop with the old id before m_sourceId
                // changes, and MediaPlayer.reset keeps the same player and its attached listeners
                // for reuse.
                if (this.m_playbackState == PlaybackState.PLAYING) {
                    WakeLockManager.getInstance().release();
                    for (PlaybackListener listener : this.m_listeners) {
                        listener.onStop(this.m_sourceId, this.m_mediaPlayer.getCurrentPosition());
                    }
                }
                stopTicker();
                this.m_mediaPlayer.reset();
                needPrepare = true;
            }
        }
        if (needPrepare) {
            try {
                this.m_mediaPlayer.setDataSource(PlanItApplication.getContext(), Uri.parse(uri));
                // State, source id and seek change only after setDataSource succeeds. On
                // IOException the player is released, the state returns to RESET and false is
                // returned.
                this.m_playbackState = PlaybackState.PREPARING;
                this.m_sourceId = sourceId;
                this.m_pendingSeek = position;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
                // Any wake lock was already released above, so reset() must not release it again.
                this.m_playbackState = PlaybackState.RESET;
                reset();
            }
            if (success) {
                this.m_mediaPlayer.prepareAsync();
            }
        }
        return success;
    }

    /**
     * Called from PlaybackPreparedListener, or from load for the same source when paused or
     * completed; each listener's onStart fires after start, and the first progress tick comes 500
     * ms later.
     */
    void playFrom(int startPosition) {
        WakeLockManager.getInstance().acquire(AudioPlayer.class.getSimpleName());
        this.m_mediaPlayer.seekTo(startPosition);
        this.m_mediaPlayer.start();
        this.m_playbackState = PlaybackState.PLAYING;
        Iterator iterator = this.m_listeners.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                this.m_progressTicker = new ProgressTicker();
                BackgroundScheduler.postDelayed(this.m_progressTicker, 500L);
                return;
            }
            ((PlaybackListener) iterator.next()).onStart(this.m_sourceId);
        }
    }

    /**
     * Has an effect only while PLAYING; listeners get the position before the player pauses.
     */
    public void pause() {
        if (this.m_playbackState == PlaybackState.PLAYING) {
            for (PlaybackListener listener : this.m_listeners) {
                listener.onPause(this.m_sourceId, this.m_mediaPlayer.getCurrentPosition());
            }
            releaseWakeLock();
            this.m_mediaPlayer.pause();
            this.m_playbackState = PlaybackState.PAUSED;
            stopTicker();
        }
    }

    /**
     * Listeners are not notified; reset releases any wake lock and the player, then the ticker is
     * cancelled.
     */
    public void stop() {
        if (this.m_playbackState != PlaybackState.RESET) {
            reset();
            stopTicker();
        }
    }

    public PlaybackState getState() {
        return this.m_playbackState;
    }

    /**
     * Passes straight to the player, so it needs a state other than RESET, where m_mediaPlayer is
     * null.
     */
    public void seekTo(int position) {
        this.m_mediaPlayer.seekTo(position);
    }
}
