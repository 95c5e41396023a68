/*
 * Starts playback once the asynchronous preparation begun by AudioPlayer.load finishes, at the
 * position load stored in m_pendingSeek.
 */
package co.selrinex.android.core;

import android.media.MediaPlayer;

class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioPlayer owner;

    PlaybackPreparedListener(AudioPlayer player) {
        this.owner = player;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.owner.playFrom(this.owner.m_pendingSeek);
    }
}
