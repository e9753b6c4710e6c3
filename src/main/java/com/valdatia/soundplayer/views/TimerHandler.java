/*
 * Handler that gives a SliderView a delayed deselect: message 0 schedules message 1 one second
 * later, and message 1 clears the owner's selection and drag state and reports a tap.
 */
package com.valdatia.soundplayer.views;

import android.os.Handler;
import android.os.Message;

// Helper class for a timer used with a SliderView
class TimerHandler extends Handler {
    // Parent control
    final SliderView owner;

    TimerHandler(SliderView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // msg.what values: 0 = start idle timer, 1 = deselect
        if (msg.what == 0) {
            // Every 0 message schedules its own 1 message, so sending 0 twice causes two deselects
            // and two taps.
            sendEmptyMessageDelayed(1, 1000);
        } else if (msg.what == 1) {
            owner.setSelected(false);
            owner.dragging = false;
            // The owner's tapListener must be set before a 1 message is handled, since it is
            // called without a check.
            owner.tapListener.onTap();
        }
    }

}
