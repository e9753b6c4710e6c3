/*
 * Clears the basisButton highlight, then calls onNext, which SoundPlayer maps to
 * Engine.select(true); a sound that is playing switches at its current progress.
 */
package com.valdatia.soundplayer.views;

/**
 * Deselects basisButton, then selects the performance sound; the value is ignored.
 */
class MppButtonListener implements SliderView.ValueListener {
  final PlayerLayout layout;

  MppButtonListener(PlayerLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onValueChanged(float value) {
    layout.basisButton.setSelected(false);
    layout.clickHandler.onNext();
  }
}
