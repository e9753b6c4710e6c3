/*
 * Calls the handler's onStart, which SoundPlayer maps to Engine.start; that replays the selected
 * sound from the last reported progress.
 */
package com.valdatia.soundplayer.views;

/**
 * Starts playback on a completed press of the start button; the value is ignored.
 */
class StartButtonValueListener implements SliderView.ValueListener {
  final PlayerLayout layout;

  StartButtonValueListener(PlayerLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onValueChanged(float value) {
    layout.clickHandler.onStart();
  }
}
