/*
 * Contract for animations that can build or start an AnimatorSet and take chainable setters for
 * duration, easing and an end callback.
 */
package com.peldebex.animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

public interface Combinable {
    public void animate();
    public AnimatorSet getAnimatorSet();
    public long getDuration();
    public CustomAnimation setInterpolator(TimeInterpolator interpolator);
    public CustomAnimation setDuration(long duration);
    public CustomAnimation setListener(CustomAnimationListener listener);
}
