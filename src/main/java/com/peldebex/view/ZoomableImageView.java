/*
 * Keeps the image transform in one Matrix. fitImage resets it, the scale gesture multiplies it and
 * finger moves translate it. After each change, limitMatrix pulls the image back over the view
 * width and the band between the vertical paddings. Zoom runs from the smallest covering scale up
 * to four times that. Changes of size, drawable or padding refit the image, dropping any zoom or
 * pan.
 */
package com.peldebex.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view with pinch-zoom and pan. The image always covers the full width and the band left
 * between the vertical paddings, so it can be moved until its edges reach that band.
 */
public class ZoomableImageView extends ImageView {
    /**
     * Upper zoom, as a multiple of the smallest covering scale.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array for reading matrix values, reused across calls.
     */
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private int mPaddingVertical;
    /**
     * Centre of the fingers at the previous event; the base for the next pan step.
     */
    private float mLastX, mLastY;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getScale();
                float min = getMinScale();
                // Clamps the new scale to between min and 4 × min. With min 1.32 and current 1.32,
                // a factor of 1.1 gives 1.452, and the largest scale allowed is 5.28.
                float target = Math.max(min, Math.min(current * detector.getScaleFactor(), min * MAX_ZOOM));
                // Scales by the ratio from current to target around the fingers' focus, so that
                // point stays in place.
                mMatrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
                limitMatrix();
                return true;
            }
        });
    }

    /**
     * Distance from the top and from the bottom of the view to the band the image must cover.
     */
    public void setPaddingVertical(int paddingVertical) {
        // Refits only on a real change, since refitting drops the user's zoom and pan.
        if (mPaddingVertical != paddingVertical) {
            mPaddingVertical = paddingVertical;
            fitImage();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image always starts fitted.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // The detector sees every event first; panning below runs alongside it, so a pinch can
        // also move the image.
        mScaleDetector.onTouchEvent(event);

        // Pans with the centre of the fingers still down, so adding or lifting one does not jump.
        int action = event.getActionMasked();
        // On POINTER_UP the lifting finger is still reported, so its index is skipped. That event
        // always has at least two pointers, so count never ends at 0.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        // Only moves translate; down events and pointer changes just reset the base below.
        if (action == MotionEvent.ACTION_MOVE) {
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            limitMatrix();
        }
        mLastX = x;
        mLastY = y;
        return true;
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Scaling here is always uniform, so the X entry stands for both axes.
        return mValues[Matrix.MSCALE_X];
    }

    private float getMinScale() {
        Drawable d = getDrawable();
        // The larger ratio makes the image cover both the width and the band. Example: a 1080 x
        // 1920 view with padding 300 leaves a band of 1320; a 1000 x 1000 image gives max(1.08,
        // 1.32) = 1.32.
        return Math.max((float) getWidth() / d.getIntrinsicWidth(),
                (float) (getHeight() - 2 * mPaddingVertical) / d.getIntrinsicHeight());
    }

    /**
     * Smallest scale that covers the band, centred in the view.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // With no image, or before layout while the width is 0, there is nothing to fit;
        // onSizeChanged refits later.
        if (d == null || getWidth() == 0) {
            return;
        }
        float scale = getMinScale();
        mMatrix.setScale(scale, scale);
        // Centres the image. In the getMinScale example it is 1320 px square, shifted by -120 px
        // horizontally and 300 px vertically, so its top sits on the band.
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(mMatrix);
    }

    /**
     * Moves the image back so it still covers the full width and the band.
     */
    private void limitMatrix() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        // The image is at least as wide as the view, so only one side can show a gap; shifting by
        // that gap closes it.
        if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        // The same rule against the band: the top may not sit below mPaddingVertical, nor the
        // bottom above the height minus it.
        if (rect.top > mPaddingVertical) {
            dy = mPaddingVertical - rect.top;
        } else if (rect.bottom < getHeight() - mPaddingVertical) {
            dy = getHeight() - mPaddingVertical - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }
}
