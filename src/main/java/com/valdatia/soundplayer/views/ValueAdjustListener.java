package com.valdatia.soundplayer.views;

/**
 * Passes the 0..1 value on, then selects basisButton and deselects mppButton.
 */
class ValueAdjustListener implements SliderView.ValueListener {
  final PlayerLayout layout;

  ValueAdjustListener(PlayerLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onValueChanged(float value) {
    layout.clickHandler.onValueAdjust(value);
    layout.mppButton.setSelected(false);
    layout.basisButton.setSelected(true);
  }
}
