/*
 * Fades a view from fully transparent to opaque. The setters store easing, duration and an end
 * listener. getAnimatorSet reads them to build a new one-animator set on each call, and animate
 * just starts such a set.
 */
package com.peldebex.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FadeInAnimation extends CustomAnimation implements Combinable{
    TimeInterpolator interpolator;
    long duration;

    CustomAnimationListener listener;


    public FadeInAnimation(final View view){
        this.view = view;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        listener = null;
    }

    @Override
    public void animate(){
        getAnimatorSet().start();
    }

    @Override
    public AnimatorSet getAnimatorSet() {
        // Building the set has immediate side effects: the view becomes transparent and visible
        // before the set is started, so a set built for later playback hides the view at once.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);

        AnimatorSet fadeSet = new AnimatorSet();

        // Only the end value is given, so the animator starts from the alpha of 0 set just above.
        fadeSet.play(ObjectAnimator.ofFloat(view, View.ALPHA, 1f));

        fadeSet.setInterpolator(interpolator);
        fadeSet.setDuration(duration);
        fadeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read when the animation ends, so a listener set after the set
                // was built is still notified; with no listener the end passes silently.
                if (getListener()!=null){
                    getListener().onAnimationEnd(FadeInAnimation.this);
                }
            }
        });
        return fadeSet;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public FadeInAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public FadeInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public CustomAnimationListener getListener() {
        return listener;
    }

    public FadeInAnimation setListener(CustomAnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
