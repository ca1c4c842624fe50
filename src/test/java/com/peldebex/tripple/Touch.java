/*
 * Builds a right-to-left swipe from raw MotionEvents, advancing Robolectric's main looper clock
 * between events so their times and the view's scrolling line up.
 */
package com.peldebex.tripple;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

/** A finger's swipe from right to left across a view, as the touch screen delivers it. */
final class Touch {

    private Touch() {
    }

    /**
     * The finger moves from 90% to 10% of the width along the middle row in ten 10 ms steps; a
     * 1000 px view goes from 900 to 100 in 80 px steps. The 300 ms hold brings the release
     * velocity near zero, and 60 frames of 16 ms with computeScroll let a scroller settle.
     */
    static void swipeLeft(View view) {
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.9f;
        float to = view.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // held still: no fling
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
        for (int frame = 0; frame < 60; frame++) { // the frames drawn while the pager settles
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }
}
