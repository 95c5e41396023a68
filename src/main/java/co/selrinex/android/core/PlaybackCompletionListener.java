/*
 * Hands MediaPlayer's completion callback to BackgroundScheduler as a CompletionRunnable that
 * updates the owning AudioPlayer's state and listeners.
 */
package co.selrinex.android.core;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer owner;

    PlaybackCompletionListener(AudioPlayer player) {
        this.owner = player;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        BackgroundScheduler.post(new CompletionRunnable(this));
    }
}
