/*
 * Watches each touch gesture on a ViewPager and calls OnSwipeOutListener at most once per gesture.
 * It fires when the last page is showing and the finger has moved left of where it went down by
 * more than the touch slop. Paging itself is left entirely to ViewPager.
 */
package com.peldebex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pager that reports a swipe towards the next page while its last page is shown.
 */
public class CustomOverlayViewPager extends ViewPager {
    /**
     * Platform minimum movement, in pixels, before a drag counts as a swipe.
     */
    private final int mTouchSlop;
    private float mDownX;
    private boolean mSwipedOut;
    private OnSwipeOutListener mOnSwipeOutListener;

    public CustomOverlayViewPager(Context context) {
        this(context, null);
    }

    public CustomOverlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mOnSwipeOutListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checked in both paths because once ViewPager intercepts, later events reach onTouchEvent
        // instead; seeing one event twice is harmless thanks to mSwipedOut.
        checkSwipeOut(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        checkSwipeOut(ev);
        return super.onTouchEvent(ev);
    }

    private void checkSwipeOut(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mSwipedOut = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Example: with a slop of 16 px, a down at x = 300 and a move to x = 280 give 20 >
                // 16, so it fires. A rightward move gives a negative difference and never fires.
                if (!mSwipedOut && mOnSwipeOutListener != null
                        && getCurrentItem() == getAdapter().getCount() - 1 && mDownX - ev.getX() > mTouchSlop) {
                    mSwipedOut = true;
                    mOnSwipeOutListener.onSwipeOutAtEnd();
                }
                break;
        }
    }

    public interface OnSwipeOutListener {
        void onSwipeOutAtEnd();
    }
}
