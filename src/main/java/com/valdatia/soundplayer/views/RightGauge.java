/*
 * Right gauge, which reaches full deflection at 8000; the matching "8000" label centres four-digit
 * readouts on the dial.
 */
package com.valdatia.soundplayer.views;

import android.content.Context;
import android.graphics.Rect;

import com.valdatia.soundplayer.R;

public class RightGauge extends GaugeView {

  public RightGauge(Context context, Rect bounds) {
    super(context, bounds);
  }

  @Override
  int getDialDrawable() {
    return R.drawable.instrument_rechts;
  }

  @Override
  String getMaxLabel() {
    return "8000";
  }

  @Override
  int getMaxValue() {
    return 8000;
  }

}
