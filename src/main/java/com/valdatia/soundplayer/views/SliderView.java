/*
 * Touch-driven control that draws one of three bitmaps in a rectangle and reports taps and release
 * positions. onTouchEvent follows a press that starts inside the bounds: the press shows the
 * active image and sends message 0 to the handler, leaving the bounds cancels the drag, and
 * lifting inside selects the control and passes the horizontal position, from 0 to 1, to the value
 * listener.
 */
package com.valdatia.soundplayer.views;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.valdatia.soundplayer.SPAPP;

public class SliderView {

	final Rect				bounds;
	final Bitmap			pressedBitmap;
	final Bitmap			normalBitmap;
	final Bitmap			activeBitmap;
	Bitmap					currentBitmap;
	Paint					paint;
	Handler					handler			= null;
	TapListener				tapListener		= null;
	ValueListener			valueListener;

	boolean					selected		= false;
	boolean					dragging		= false;

	public SliderView(Point position, Bitmap pressed, Bitmap normal, Bitmap active) {
		// The bounds take their size from the normal bitmap, so that bitmap must not be null.
		this(new Rect(position.x, position.y, position.x + normal.getWidth(), position.y + normal.getHeight()), pressed, normal, active);
	}

	public SliderView(Rect bounds) {
		// With no bitmaps, draw paints nothing and the slider acts only as a touch area.
		this(bounds, null, null, null);
	}

	private SliderView(Rect bounds, Bitmap pressed, Bitmap normal, Bitmap active) {
		this.bounds = bounds;
		pressedBitmap = pressed;
		normalBitmap = normal;
		activeBitmap = active;
		this.currentBitmap = normalBitmap;
		paint = new Paint();
		paint.setFilterBitmap(true);
	}

	public void draw(Canvas canvas) {
		if (currentBitmap != null) {
			canvas.drawBitmap(currentBitmap, bounds.left, bounds.top, paint);
		}
	}

	@SuppressLint("HandlerLeak")
	public void setTapListener(TapListener listener) {
		tapListener = listener;
		// The handler exists only once a tap listener is set, so presses before that send no
		// messages.
		handler = new TimerHandler(this);
	}

	public void setValueListener(ValueListener valueListener) {
		this.valueListener = valueListener;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		// Without a pressed bitmap, a selected slider keeps showing the normal image.
		currentBitmap = selected && pressedBitmap != null ? pressedBitmap : normalBitmap;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

			if (bounds.contains(x, y)) {
				if (activeBitmap != null)
					this.currentBitmap = activeBitmap;

				if (handler != null)
					handler.sendEmptyMessage(0);
				dragging = true;
				return true;
			}
			// A press outside the bounds restores the resting image and clears any drag.
			this.currentBitmap = selected && pressedBitmap != null ? pressedBitmap : normalBitmap;
			dragging = false;
			return false;

		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			if (bounds.contains(x, y))
				return true;
			// Dragging out of the bounds cancels the gesture and removes any pending message 1, so
			// a later release does nothing.
			this.currentBitmap = selected && pressedBitmap != null ? pressedBitmap : normalBitmap;
			if (handler != null)
				handler.removeMessages(1);
			dragging = false;
			return false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && dragging && bounds.contains(x, y)) {

			if (handler != null)
				handler.removeMessages(1);
			dragging = false;
			SPAPP.clickFeedback();

			// Selecting the slider switches it to the pressed image.
			setSelected(true);
			// horizontal touch position relative to the bounds, clamped to 0..1
			valueListener.onValueChanged(Math.min(1f, Math.max(0f, (float) (x - bounds.left) / bounds.width())));

			return true;

		}
		return false;
	}

	public interface TapListener {
		public void onTap();
	}

	public interface ValueListener {
		public void onValueChanged(float value);
	}
}
