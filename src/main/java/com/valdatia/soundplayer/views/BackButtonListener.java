/*
 * Forwards the back button's callback to the layout's click handler, whose onStop in SoundPlayer
 * finishes the player activity.
 */
package com.valdatia.soundplayer.views;

/**
 * Leaves the player on a completed press of the back button; the value is ignored.
 */
class BackButtonListener implements SliderView.ValueListener {
  final PlayerLayout layout;

  BackButtonListener(PlayerLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onValueChanged(float value) {
    layout.clickHandler.onStop();
  }
}
