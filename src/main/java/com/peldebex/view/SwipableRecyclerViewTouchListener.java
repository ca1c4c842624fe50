/*
 * Gives RecyclerView rows a swipe-left-to-reveal behaviour on a child view chosen by id. On down
 * it hit-tests the touched row, closes any row left open before, and asks SwipeListener.canSwipe
 * whether this row may move. Move drags the slide view sideways once the gesture is clearly
 * horizontal, and up or cancel snaps it open to minus deltaSlide or back to zero. Gesture state
 * lives in fields that persist across events and is cleared by cancelSwipe or at the end of
 * ACTION_UP, while mLastSlideView survives so the next touch can close the open row. Dragging the
 * list pauses swiping through setEnabled.
 */
package com.peldebex.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    private int mSlop;
    /**
     * Values below 2 count as unmeasured, so the RecyclerView width is re-read on each event until
     * it is at least 2.
     */
    private int mViewWidth = 1;
    /**
     * Pixels the slide view travels left when open; open() animates it to minus this value.
     */
    private float mDeltaSlide;
    private long mAnimationTime;
    private RecyclerView mRecyclerView;
    private SwipeListener mSwipeListener;
    private boolean mPaused;
    private View mLastSlideView;

    private boolean mSwiping;
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition;
    private float mDownX;
    private float mDownY;
    private View mDownView, mSlideView;
    private int mSlideViewId;

    public SwipableRecyclerViewTouchListener(RecyclerView recyclerView, SwipeListener swipeListener,  int dSlide, int slideViewId) {

        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The system short animation time in milliseconds, used as the duration of every open and
        // close animation.
        mAnimationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mRecyclerView = recyclerView;
        mSwipeListener = swipeListener;
        setDeltaSlide(dSlide);

        mSlideViewId = slideViewId;

        // Swiping is paused while the user drags the list and resumes in any other scroll state,
        // so a vertical scroll cannot also slide a row.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                //when starting scroll, pause the swipe action
                setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {

        // Returning true claims the touch stream from the rows' children, which happens only once
        // a swipe is under way or on release as handled below.
        return handleTouchEvent(motionEvent);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        handleTouchEvent(motionEvent);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean handleTouchEvent(MotionEvent motionEvent) {
        if (mViewWidth < 2) {
            mViewWidth = mRecyclerView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    break;
                }

                // Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                Rect rectView = new Rect();
                int childCount = mRecyclerView.getChildCount();
                int[] listViewCoordinates = new int[2];
                mRecyclerView.getLocationOnScreen(listViewCoordinates);
                // Raw screen coordinates are shifted into the RecyclerView's own frame, which is
                // the frame child.getHitRect uses.
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = mRecyclerView.getChildAt(i);
                    View slideView = child.findViewById(mSlideViewId);
                    if (slideView == null)
                        continue;

                    child.getHitRect(rect);
                    slideView.getHitRect(rectView);
                    // The row must contain the point, and x must be less than the slide view's
                    // width; with a slide view 300 px wide, a touch at x=250 selects the row and
                    // one at x=350 does not.
                    if (rect.contains(x, y) && rectView.width() > x ) {
                        mDownView = child;
                        mSlideView = slideView;

                        break;
                    }
                }

                // check last open layout
                if (mLastSlideView != mSlideView) {
                    // A touch on another row, or on no swipeable row, animates the previously
                    // opened row closed.
                    dismiss(mLastSlideView);
                }

                if (mSlideView != null) {

                    // Remembered before canSwipe is asked, so even a row that refuses the swipe is
                    // the one the next down compares against.
                    mLastSlideView = mSlideView;

                    // Subtracting the current translation makes deltaX start at 0 even on an open
                    // row: translation -200 and raw x 500 give mDownX 700, and at that point 500 -
                    // (-200) - 700 = 0.
                    mDownX = motionEvent.getRawX() - mSlideView.getTranslationX();
                    mDownY = motionEvent.getRawY();
                    mDownPosition = mRecyclerView.getChildPosition(mDownView);
                    // A refusal clears the targets, so MOVE and UP ignore the rest of this
                    // gesture.
                    if (mSwipeListener.canSwipe(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    } else {
                        // Cancel
                        mDownView = null;
                        mSlideView = null;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Nothing to do if the down did not land on a swipeable row.
                if (mSlideView == null || mDownPosition == ListView.INVALID_POSITION) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - mSlideView.getTranslationX() - mDownX;
                // A tap under the slop closes the row. For a row that was not open it returns
                // false so the tap reaches the row's children. For an open row, cancelSwipe has
                // cleared the tracker, so the return true below consumes the tap.
                if (Math.abs(deltaX) < mSlop) {
                    boolean isOpened = mSlideView.getTranslationX() != 0 && mDownX < mSlideView.getWidth();
                    dismiss(mSlideView);
                    cancelSwipe();
                    if (!isOpened)
                        return false;
                }

                if (mVelocityTracker == null) {
                    return true;
                }

                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);

                // A swipe that ends with net leftward movement snaps open, and anything else snaps
                // closed.
                if (mSwiping) {
                    if (deltaX < 0) {
                        open(mSlideView);
                    } else {
                        dismiss(mSlideView);
                    }

                }
                else {
                    dismiss(mSlideView);
                }

                // Same per-gesture reset as cancelSwipe, kept inline because this path returns
                // true.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;
                mDownView = null;
                mSlideView = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mSlideView == null || mPaused) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mSlideView.getTranslationX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                //set slide true if deltaY is less than half of deltaX
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2 ) {
                    mSwiping = true;
                    // The signed slop is subtracted from the translation so the row does not jump
                    // by the slop distance when dragging begins.
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                }
                if (mSwiping) {

                    // Dragging right past the slop closes the row and ends the gesture.
                    if (deltaX > mSlop ){
                        dismiss(mSlideView);
                        cancelSwipe();
                    }
                    else if (deltaX < -getDeltaSlide() || deltaX > -mSlop) {
                        mSlideView.setTranslationX(deltaX - mSwipingSlop);
                    }
                    else {
                        open(mSlideView);
                        cancelSwipe();
                    }
                    // Once swiping, every move is consumed so children and the list do not also
                    // react.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // send last cancel to close last view
                if (mVelocityTracker != null) {
                    dismiss(mSlideView);
                    cancelSwipe();
                }
                break;
            }
        }
        return false;
    }

    /**
     * Clears per-gesture state only; mLastSlideView is kept so the next down can still close the
     * open row.
     */
    private void cancelSwipe(){
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mSlideView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;

    }
    /**
     * Accepts null; setListener(null) drops any listener left on the view's shared property
     * animator.
     */
    private void dismiss(View dismissView) {
        if (dismissView != null )
            dismissView.animate()
                    .translationX(0)
                    .setDuration(mAnimationTime)
                    .setListener(null);
    }

    /**
     * Accepts null; slides the view left by deltaSlide.
     */
    private void open(View openView){
        if (openView != null)
            openView.animate()
                .translationX(-getDeltaSlide())
                .setDuration(mAnimationTime)
                .setListener(null);
    }

    public float getDeltaSlide() {
        return mDeltaSlide;
    }

    public void setDeltaSlide(float mDeltaSlide) {
        this.mDeltaSlide = mDeltaSlide;
    }



    /**
     * Decides, by adapter position, whether the row at that position may be swiped.
     */
    public interface SwipeListener {
        boolean canSwipe(int position);
    }
}
