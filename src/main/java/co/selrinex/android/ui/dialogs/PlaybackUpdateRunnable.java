/*
 * Refreshes the dialog's stopwatch, then posts its timerRunnable on its handler to run again 100
 * ms later.
 */
package co.selrinex.android.ui.dialogs;

class PlaybackUpdateRunnable implements Runnable {
  final RecordAudioDialog player;

  PlaybackUpdateRunnable(RecordAudioDialog player) {
    this.player = player;
  }

  @Override
  public void run() {
    player.updateStopwatch();
    player.handler.postDelayed(player.timerRunnable, 100);
  }
}
