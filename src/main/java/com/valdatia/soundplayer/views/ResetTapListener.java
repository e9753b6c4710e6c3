/*
 * Passes a tap on a slider to the layout's click handler as a reset request.
 */
package com.valdatia.soundplayer.views;

class ResetTapListener implements SliderView.TapListener {
  final PlayerLayout layout;

  ResetTapListener(PlayerLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onTap() {
    layout.clickHandler.onReset();
  }
}
