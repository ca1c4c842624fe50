/*
 * Slides a view into place along one axis by animating its X or Y property. The direction field
 * picks the axis and the start point. Without an end location the view comes from beyond its
 * container's edge back to its current position; with one it travels to the given coordinate. Each
 * getAnimatorSet call turns off clipping up the view hierarchy and builds a new set from the
 * stored easing, duration and listener, and animate starts it.
 */
package com.peldebex.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class SlideInAnimation extends CustomAnimation implements Combinable{
    
    // 1 = from left, 2 = from right, 3 = from top, 4 = from bottom
    int direction;
    TimeInterpolator interpolator;
    long duration;
    /**
     * Optional target: index 0 is the X end for horizontal slides and index 1 the Y end for
     * vertical ones; null means the view ends where it currently is.
     */
    int[] endLocation;

    CustomAnimationListener listener;


    public SlideInAnimation(final View view){
        this.view = view;
        this.direction = 1;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        endLocation = null;
        listener = null;
    }

    public SlideInAnimation(final View view, int[] endLocation){
        this.view = view;
        this.direction = 1;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        this.endLocation = endLocation;
        listener = null;
    }

    @Override
    public void animate(){
        getAnimatorSet().start();
    }

    @Override
    public AnimatorSet getAnimatorSet() {
        ViewGroup parentView = (ViewGroup)view.getParent();
        ViewGroup rootView = (ViewGroup)view.getRootView();

        // Turns off child clipping on every ancestor up to the root, so the view is still drawn
        // while it lies outside its parents' bounds during the slide.
        while (!((parentView).equals(rootView))){
            parentView.setClipChildren(false);
            parentView = (ViewGroup)parentView.getParent();
        }

        rootView.setClipChildren(false);

        int[] locationView = new int[2];
        // Screen position is used only for the off-screen starts of left and top slides that have
        // no end location.
        view.getLocationOnScreen(locationView);

        float start;
        float end;
        ObjectAnimator slideAnim     = null;

        switch (direction){
            case 1 : // from left
                if (endLocation!=null) {
                    // With a target, the view starts one width left of its current X.
                    start = view.getX() - view.getWidth();
                    end = endLocation[0];
                }else {
                    // Example: a 50 px wide view at screen x 100 starts at X = -150 and slides
                    // back to its current X.
                    start = -locationView[0] - view.getWidth();
                    end = view.getX() ;
                }
                slideAnim   = ObjectAnimator.ofFloat(view, View.X, start , end);
                break;

            case 2 : // from right
                if (endLocation!=null) {
                    // With a target, the view starts one width right of its current X.
                    start = view.getX() + view.getWidth();
                    end = endLocation[0];
                }else {
                    // Starts at the root's right coordinate, for example 1080 when the root spans
                    // 0 to 1080, and slides back to its current X.
                    start = rootView.getRight();
                    end = view.getX();
                }
                slideAnim   = ObjectAnimator.ofFloat(view, View.X, start , end);
                break;

            case 3 : // from top
                if (endLocation!=null) {
                    // Vertical slides with a target start from the current Y and not from an
                    // offset position.
                    start = view.getY();
                    end = endLocation[1];
                }else {
                    start = -locationView[1] - view.getHeight();
                    end = view.getY();
                }
                slideAnim   = ObjectAnimator.ofFloat(view, View.Y, start , end);
                break;

            case 4 : // from bottom
                if (endLocation!=null) {
                    start = view.getY();
                    end = endLocation[1];
                }else {
                    start = rootView.getBottom();
                    end = view.getY() ;
                }
                slideAnim   = ObjectAnimator.ofFloat(view, View.Y, start , end);
                break;

            default: break;
        }

        AnimatorSet slideSet = new AnimatorSet();
        slideSet.play(slideAnim);
        slideSet.setInterpolator(interpolator);
        slideSet.setDuration(duration);
        slideSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility changes only when playback starts, so a set that is built but not
                // started leaves the view as it was.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is looked up at end time, so setting it after the set is built
                // still works.
                if (getListener()!=null){
                    getListener().onAnimationEnd(SlideInAnimation.this);
                }
            }
        });

        return slideSet;
    }

    public int getDirection() {
        return direction;
    }

    public SlideInAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public SlideInAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public SlideInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public CustomAnimationListener getListener() {
        return listener;
    }

    public SlideInAnimation setListener(CustomAnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
