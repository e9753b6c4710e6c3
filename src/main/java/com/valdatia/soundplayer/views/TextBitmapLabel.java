/*
 * Draws one character centred over a fixed icon bitmap inside a rectangle. The constructor sizes
 * white, centred text to 70% of the rectangle height; setSymbol replaces the character, and draw
 * paints the icon, then the text with its baseline at 79% of the height. Example: a rectangle 60
 * px tall gets 42 px text with the baseline 47.4 px below the top.
 */
package com.valdatia.soundplayer.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valdatia.soundplayer.SPAPP;

public class TextBitmapLabel {
    /**
     * Shown until setSymbol is first called.
     */
    String text = "P";
    Rect bounds;
    Paint bitmapPaint, textPaint;
    Bitmap icon;

    public TextBitmapLabel(Rect boundingRect, Bitmap icon) {
        this.icon = icon;
        bounds = boundingRect;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(SPAPP.typeface);
        textPaint.setTextSize(bounds.height() * 0.7f);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }

    public void setSymbol(char symbol) {
        this.text = String.valueOf(symbol);
    }

    void draw(Canvas canvas) {
        if (bounds == null)
            return;
        // The icon is drawn at its own size from the top-left corner and is not scaled to bounds.
        canvas.drawBitmap(icon, bounds.left, bounds.top, bitmapPaint);
        canvas.drawText(text, bounds.centerX(), bounds.top + (bounds.height() * 0.79f), textPaint);
    }
}
