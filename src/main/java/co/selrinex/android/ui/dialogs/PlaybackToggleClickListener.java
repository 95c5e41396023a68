/*
 * Switches recording on the RecordAudioDialog according to its state: prepared or paused starts
 * recording, started stops it with true, and any other state ignores the click.
 */
package co.selrinex.android.ui.dialogs;

import android.view.View;

class PlaybackToggleClickListener implements View.OnClickListener {
  final RecordAudioDialog player;

  PlaybackToggleClickListener(RecordAudioDialog player) {
    this.player = player;
  }

  @Override
  public void onClick(View v) {
    switch (player.state) {
      case STATE_PREPARED:
      case STATE_PAUSED:
        player.startRecording();
        break;
      case STATE_STARTED:
        player.stopRecording(true);
        break;
      default:
        break;
    }
  }
}
