package com.valdatia.soundplayer.views;

/**
 * Passes the 0..1 value on, then selects mppButton and deselects basisButton.
 */
class ValueApplyListener implements SliderView.ValueListener {
  final PlayerLayout layout;

  ValueApplyListener(PlayerLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onValueChanged(float value) {
    layout.clickHandler.onValueApply(value);
    layout.mppButton.setSelected(true);
    layout.basisButton.setSelected(false);
  }
}
