/*
 * Passes the slider value to onLeftSlide, which SoundPlayer turns into Engine.play(true, value),
 * and only then moves the highlight from basisButton to mppButton.
 */
package com.valdatia.soundplayer.views;

/**
 * Plays the performance sound from the 0..1 value, then selects mppButton and deselects basisButton.
 */
class LeftSliderListener implements SliderView.ValueListener {
  final PlayerLayout layout;

  LeftSliderListener(PlayerLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onValueChanged(float value) {
    layout.clickHandler.onLeftSlide(value);
    layout.mppButton.setSelected(true);
    layout.basisButton.setSelected(false);
  }
}
