/*
 * Passes every touch to a ScaleGestureDetector whose callback multiplies the current view scale by
 * the pinch factor, clamps the result and applies it to both axes. The view's own transform is
 * scaled, not an image matrix.
 */
package com.calbenex.trackunitlib.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with a pinch, between 1x and 4x around the pinch point.
 */
public class CalbenexZoomImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector scaleDetector;

    public CalbenexZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The X scale stands for both axes. For example 3.5 × 1.5 = 5.25 is clamped to 4,
                // and 1.2 × 0.7 = 0.84 is raised to 1.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                // The pivot follows the pinch focus, so the point between the fingers stays in
                // place.
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Always consumed, so the detector sees the whole gesture.
        return true;
    }
}
