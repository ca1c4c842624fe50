package com.peldebex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.peldebex.helper.LogUtils;
import com.peldebex.tripple.R;

/**
 * Touch listener that slides a region of a list row to the left to reveal its delete button
 */
public class ListViewTouchListener implements View.OnTouchListener {
    /**
     * Comments in this class use the "swipe" log tag.
     */
    private static final String TAG = "swipe";

    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    private int mSwipingSlop;
    private int mViewWidth = 1;

    // Fixed properties
    private ListView mListView;
    private SwipeListener mSwipeListener;
    private long mAnimationTime;
    private boolean mPaused;
    private float mDeltaSlide;
    private int mSlideViewId;

    // Transient properties
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition;
    private View mDownView;
    private View mSlideView;
    // The most recent view that was slid, which may be different from mSlideView
    // at the current moment. It is closed before another view is slid.
    private View mLastSlideView;
    private View mChild;

    /**
     * Decides whether the list item at a position may be swiped.
     */
    public interface SwipeListener {
        boolean canSwipe(int position);
    }


    /**
     * @param listView         The list view
     * @param listener         Decides which list items may be swiped
     * @param dSlide           the distance the slide region moves left when opened
     * @param slideViewId      resource id of the view region to slide
     */
    public ListViewTouchListener(ListView listView, SwipeListener listener, int dSlide, int slideViewId) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        mAnimationTime = listView.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mListView = listView;
        mSwipeListener = listener;
        setDeltaSlide(dSlide);
        mSlideViewId = slideViewId;
    }

    /**
     * Enables or disables touch handling
     * @param enabled Enabled state
     */
    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return handleTouchEvent(motionEvent);
    }


    private boolean handleTouchEvent(MotionEvent motionEvent) {
        // The list may not be laid out when the listener is built, so its width is read on the
        // first touch that finds it below 2. The starting value of 1 forces that read.
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // No row is armed until the search below finds one.
                mDownPosition = ListView.INVALID_POSITION;
                if (!mPaused) {
                    Rect rect = new Rect();
                    Rect subRect = new Rect();
                    int childCount = mListView.getChildCount();
                    int[] listViewCoords = new int[2];
                    mListView.getLocationOnScreen(listViewCoords);

                    // Raw screen coordinates minus the list's screen origin give list-local
                    // coordinates. getHitRect on a child reports in that same frame.
                    int x = (int) motionEvent.getRawX() - listViewCoords[0];
                    int y = (int) motionEvent.getRawY() - listViewCoords[1];

                    for (int i = 0; i < childCount; i++) {
                        mChild = mListView.getChildAt(i);

                        View slideRegion = mChild.findViewById(mSlideViewId);
                        if (slideRegion == null) {
                            continue;
                        }

                        mChild.getHitRect(rect);
                        slideRegion.getHitRect(subRect);

                        // A row is picked only when the touch lies inside it and its list-local x
                        // is less than the slide region's width.
                        if (rect.contains(x, y) && subRect.width() > x) {
                            mDownView = mChild;
                            mSlideView = slideRegion;
                            break;
                        }
                    }

                    // dismiss the current swiped view when we hit another row or empty area
                    if (mLastSlideView != mSlideView) {
                        // dismiss ignores null, so a first touch with no earlier slid row does
                        // nothing here.
                        dismiss(mLastSlideView);
                    }

                    if (mSlideView != null) {
                        mLastSlideView = mSlideView;

                        // Subtracting the current translation lets an open row keep its offset.
                        // Example: a row is open at -200 and the finger goes down at 500, so
                        // mDownX is 700. A move still at 500 then gives deltaX = 500 + 200 - 700 =
                        // 0, not a jump.
                        mDownX = motionEvent.getRawX() - mSlideView.getTranslationX();
                        mDownY = motionEvent.getRawY();
                        mDownPosition = mListView.getPositionForView(mDownView);
                        // A row that may not be swiped gets no velocity tracker. The break falls
                        // through to return false.
                        if(!mSwipeListener.canSwipe(mDownPosition)) {
                            mDownView = null;
                            mSlideView = null;
                            break;
                        }

                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    }

                    // do not consume event. pass to previous listener
                }
                // DOWN is never consumed, so the list can still scroll or report an item click.
                return false;
            }

            case MotionEvent.ACTION_UP: {
                // A touch that armed no row, or a row that may not be swiped, returns false, so the
                // list treats the UP as a normal click.
                if(mDownPosition == ListView.INVALID_POSITION || !mSwipeListener.canSwipe(mDownPosition)) {
                    return false;
                }
                if (mSlideView == null || mDownPosition == ListView.INVALID_POSITION) {
                    return true;
                }

                float deltaX = motionEvent.getRawX() - mSlideView.getTranslationX() - mDownX;

                // has user tapped ?
                if (Math.abs(deltaX) < mSlop) {
                    // A tap on a region that is already open only closes it and is consumed. A tap
                    // on a closed row is passed on as a click.
                    boolean isDismissing = mSlideView.getTranslationX() != 0
                            && mDownX < mSlideView.getWidth();
                    dismiss(mSlideView);
                    cancelSwipe();
                    if (!isDismissing) {
                        return false; // tell parent list that tap has occurred
                    }
                    return true;
                }

                // With no tracker, DOWN did not arm a swipe for a swipeable row.
                if (mVelocityTracker == null) {
                    return true;
                }

                mVelocityTracker.addMovement(motionEvent);
                // 1000 gives velocity in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);

                // Only the direction decides the outcome. Left opens, while right or a gesture
                // that never became a swipe closes.
                if (mSwiping) {
                    if (deltaX < 0) {
                        open(mSlideView);
                    } else {
                        dismiss(mSlideView);
                    }
                } else {
                    dismiss(mSlideView);
                }

                cancelSwipe();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mSlideView == null || mPaused) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);

                float deltaX = motionEvent.getRawX() - mSlideView.getTranslationX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;

                // A swipe starts once horizontal travel passes the slop and vertical travel is
                // under half of it. Example: with dx = 40, dy must stay below 20.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                }

                if (mSwiping) {
                    // sliding right closes the view
                    if (deltaX > mSlop) {
                        dismiss(mSlideView);
                        cancelSwipe();
                    // sliding left within the open range opens the view
                    } else if (deltaX >= -getDeltaSlide() && deltaX <= -mSlop) {
                        open(mSlideView);
                        cancelSwipe();
                    // otherwise the view follows the finger
                    } else {
                        mSlideView.setTranslationX(deltaX - mSwipingSlop);
                    }
                    // The move is consumed while swiping, so the list does not scroll at the same
                    // time.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                LogUtils.i(TAG, "touch cancel");
                // A live tracker means a gesture armed at DOWN is still open, so its row is
                // closed.
                if (mVelocityTracker != null) {
                    dismiss(mSlideView);
                    cancelSwipe();
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Resets the listener fields when a swipe is canceled/terminated
     */
    private void cancelSwipe() {
        // A recycled tracker must not be reused, so the field is nulled. mLastSlideView is kept so
        // the next DOWN can close that row.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mSlideView = null;
        mSwiping = false;
    }

    /**
     * Slides a slideview back and hides the delete button
     * @param slideView View
     */
    private void dismiss(View slideView) {
        if(slideView != null) {
            // The delete button is found in the slide region's parent. It is hidden only when the
            // animation ends, so it stays visible while the region slides back over it.
            final Button deleteBtn = (Button) ((ViewGroup) slideView.getParent()).findViewById(R.id.btn_footprint_delete);

            slideView.animate()
                .translationX(0)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        deleteBtn.setVisibility(View.GONE);
                    }
                });
        }
    }

    /**
     * Shows the delete button and slides a slideview open
     * @param slideView View
     */
    private void open(View slideView) {
        if(slideView != null) {
            Button deleteBtn = (Button) ((ViewGroup) slideView.getParent()).findViewById(R.id.btn_footprint_delete);
            // The button is shown before sliding so it appears as the region moves away.
            deleteBtn.setVisibility(View.VISIBLE);

            // Clearing the listener stops the end callback set by dismiss from hiding the button
            // after this open.
            slideView.animate()
                .translationX(-getDeltaSlide())
                .setDuration(mAnimationTime)
                .setListener(null);
        }
    }

    /**
     * This is the open offset in pixels. open translates the region to its negative.
     */
    public float getDeltaSlide() {
        return mDeltaSlide;
    }

    public void setDeltaSlide(float mDeltaSlide) {
        this.mDeltaSlide = mDeltaSlide;
    }

    /**
     * Closes the row slid most recently, even after its gesture has ended.
     */
    public void dismissLastSlideView() {
        if(mLastSlideView != null) dismiss(mLastSlideView);
    }
}
