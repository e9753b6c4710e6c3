/*
 * Clears the mppButton highlight, then calls onPrevious, which SoundPlayer maps to
 * Engine.select(false); a sound that is playing switches at its current progress.
 */
package com.valdatia.soundplayer.views;

/**
 * Deselects mppButton, then selects the series sound; the value is ignored.
 */
class BasisButtonListener implements SliderView.ValueListener {
  final PlayerLayout layout;

  BasisButtonListener(PlayerLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onValueChanged(float value) {
    layout.mppButton.setSelected(false);
    layout.clickHandler.onPrevious();
  }
}
