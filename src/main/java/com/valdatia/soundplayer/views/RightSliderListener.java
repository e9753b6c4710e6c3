/*
 * Passes the slider value to onRightSlide, which SoundPlayer turns into Engine.play(false, value),
 * and only then moves the highlight from mppButton to basisButton.
 */
package com.valdatia.soundplayer.views;

/**
 * Plays the series sound from the 0..1 value, then selects basisButton and deselects mppButton.
 */
class RightSliderListener implements SliderView.ValueListener {
  final PlayerLayout layout;

  RightSliderListener(PlayerLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onValueChanged(float value) {
    layout.clickHandler.onRightSlide(value);
    layout.mppButton.setSelected(false);
    layout.basisButton.setSelected(true);
  }
}
