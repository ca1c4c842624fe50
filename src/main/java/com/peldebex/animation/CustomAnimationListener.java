/*
 * Callback that runs when a custom animation finishes and receives that animation.
 */
package com.peldebex.animation;

public interface CustomAnimationListener {
    void onAnimationEnd(CustomAnimation animation);
}
