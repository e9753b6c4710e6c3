package com.valdatia.soundplayer.views;

/**
 * Applies a seek on a completed press; the slider value is ignored.
 */
class SeekApplyListener implements SliderView.ValueListener {
  final PlayerLayout layout;

  SeekApplyListener(PlayerLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onValueChanged(float value) {
    layout.clickHandler.onSeekApply();
  }
}
