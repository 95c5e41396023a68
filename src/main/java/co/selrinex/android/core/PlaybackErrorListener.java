/*
 * On a MediaPlayer error, tells each AudioPlayer listener that its source is released, then resets
 * the player and cancels the progress ticker; returning true marks the error as handled, so
 * MediaPlayer does not also call the completion listener.
 */
package co.selrinex.android.core;

import android.media.MediaPlayer;

import java.util.Iterator;

class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    final AudioPlayer owner;

    PlaybackErrorListener(AudioPlayer player) {
        this.owner = player;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Iterator iterator = this.owner.m_listeners.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                this.owner.reset();
                this.owner.stopTicker();
                return true;
            }
            ((AudioPlayer.PlaybackListener) iterator.next()).onRelease(this.owner.m_sourceId);
        }
    }
}
