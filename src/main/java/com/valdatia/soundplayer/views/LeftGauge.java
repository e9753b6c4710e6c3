/*
 * Left gauge, which reaches full deflection at 320 while sizing its readout to the "300" label.
 */
package com.valdatia.soundplayer.views;

import android.content.Context;
import android.graphics.Rect;

import com.valdatia.soundplayer.R;

public class LeftGauge extends GaugeView {

  public LeftGauge(Context context, Rect bounds) {
    super(context, bounds);
  }

  @Override
  int getDialDrawable() {
    return R.drawable.instrument_links;
  }

  @Override
  int getMaxValue() {
    return 320;
  }

  @Override
  String getMaxLabel() {
    return "300";
  }

}
