package com.valdatia.soundplayer.views;

/**
 * Reports each completed slider press as a drag; the value is ignored.
 */
class DragValueListener implements SliderView.ValueListener {
  final PlayerLayout layout;

  DragValueListener(PlayerLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onValueChanged(float value) {
    layout.clickHandler.onDrag();
  }
}
