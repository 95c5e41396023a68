/*
 * Runs the end-of-playback steps for AudioPlayer after PlaybackCompletionListener posts it to
 * BackgroundScheduler: it releases the wake lock while the state is still PLAYING, marks the state
 * COMPLETED, gives each listener the source id and the track duration, then cancels the progress
 * ticker.
 */
package co.selrinex.android.core;

import java.util.Iterator;

class CompletionRunnable implements Runnable {
    final PlaybackCompletionListener listener;

    CompletionRunnable(PlaybackCompletionListener completionListener) {
        this.listener = completionListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.listener.owner.releaseWakeLock();
        this.listener.owner.m_playbackState = AudioPlayer.PlaybackState.COMPLETED;
        Iterator iterator = this.listener.owner.m_listeners.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                this.listener.owner.stopTicker();
                return;
            }
            ((AudioPlayer.PlaybackListener) iterator.next()).onComplete(this.listener.owner.m_sourceId, this.listener.owner.m_mediaPlayer.getDuration());
        }
    }
}
