/*
 * Draws a round gauge inside a fixed rectangle: a dial image, a whole-number readout and a needle
 * that rotates about the centre. Subclasses supply the dial image, the value that gives full
 * deflection and the widest label, which is used to place the text. setValue updates both the
 * readout text and the needle angle, and draw then paints dial, text and the rotated needle in
 * that order.
 */
package com.valdatia.soundplayer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import com.valdatia.soundplayer.R;
import com.valdatia.soundplayer.SPAPP;

public abstract class GaugeView {

  public final Rect bounds;

  Bitmap needleBitmap;
  Bitmap dialBitmap;  
  Paint  textPaint;
  Paint  bitmapPaint;
  
  float  textHalfWidth = 0;
  String valueText = "0";  
  /**
   * Starts at the left stop, which matches the initial "0" text.
   */
  float  needleAngle = -110;
  
  public GaugeView(Context context, Rect bounds) {
    this.bounds = bounds;
    
    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Align.RIGHT);
    textPaint.setTypeface(SPAPP.typeface);
    // The text height scales with the gauge, so a 200 px tall bounds gives 20 px text.
    textPaint.setTextSize(this.bounds.height() * 0.1f);
    
    bitmapPaint = new Paint();
    bitmapPaint.setAntiAlias(true);
    bitmapPaint.setFilterBitmap(true);
    
    needleBitmap = PlayerLayout.decodeScaled(context.getResources(), R.drawable.zeigernadel, this.bounds.width(),
        this.bounds.height());
    dialBitmap = PlayerLayout.decodeScaled(context.getResources(), getDialDrawable(), this.bounds.width(),
        this.bounds.height());
    
    // With right alignment, text drawn at centerX plus this half width keeps the widest label
    // centred and lines shorter values up with its right edge. This must run after setTextSize,
    // because measureText depends on the text size.
    textHalfWidth = textPaint.measureText(getMaxLabel()) / 2;
  }

  abstract String getMaxLabel();

  abstract int getDialDrawable();

  abstract int getMaxValue();

  public void setValue(float value) {
    valueText = String.format("%.0f", value);
    // maps the value range onto a needle sweep of -110..110 degrees
    needleAngle = Math.max(0, Math.min(value / getMaxValue(), 1f)) * 220 - 110;
  }

  protected void draw(Canvas canvas) {
    // save and restore keep the needle rotation from affecting anything else drawn on the same
    // canvas afterwards.
    canvas.save();
    
    canvas.drawBitmap(dialBitmap, bounds.centerX() - dialBitmap.getWidth() / 2f,
        bounds.centerY() - dialBitmap.getHeight() / 2f, bitmapPaint);
    
    // The text is drawn before the rotate call so that it stays upright.
    canvas.drawText(valueText, bounds.centerX() + textHalfWidth, bounds.centerY() + needleBitmap.getHeight() * 0.325f,
        textPaint);
    
    canvas.rotate(needleAngle, bounds.centerX(), bounds.centerY());
    canvas.drawBitmap(needleBitmap, bounds.centerX() - needleBitmap.getWidth() / 2f,
        bounds.centerY() - needleBitmap.getHeight() / 2f, bitmapPaint);
    
    canvas.restore();
  }

}
