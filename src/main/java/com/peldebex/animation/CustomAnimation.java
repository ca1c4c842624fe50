/*
 * Holds only the target view shared by its subclasses; no behaviour is defined here.
 */
package com.peldebex.animation;

import android.view.View;

/**
 * Base of the view animations; holds the animated view.
 */
public abstract class CustomAnimation {
    protected View view;
}
