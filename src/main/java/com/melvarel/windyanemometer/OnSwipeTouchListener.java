/*
 * Passes each touch event of the attached view to a GestureDetector. Its inner listener turns a
 * tap or a qualifying fling into a call on the hooks here, and the base hooks do nothing. onTouch
 * returns the detector's answer, so the view consumes only what the detector handled.
 */
package com.melvarel.windyanemometer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a view into swipes and taps. A horizontal fling calls onSwipeLeft or
 * onSwipeRight and a single tap calls onClick; callers override the ones they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onClick() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event makes onTouch return true for it, so the view keeps
            // receiving the rest of the gesture and flings and taps can be detected.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // A fling counts only if it moves more horizontally than vertically, over 100 px,
            // faster than 100 px/s horizontally: dx = -150, dy = 40 calls onSwipeLeft, while dx =
            // 80 is ignored.
            if (Math.abs(dx) > Math.abs(dy)
                    && Math.abs(dx) > SWIPE_DISTANCE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (dx > 0)
                    onSwipeRight();
                else
                    onSwipeLeft();
                return true;
            }
            return false;
        }
    }
}
