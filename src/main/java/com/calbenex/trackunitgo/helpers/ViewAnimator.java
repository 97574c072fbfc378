/*
 * Animates a view's height to collapse it out of sight or to expand it to its natural height. The
 * duration is scaled so the edge moves about one density-independent pixel per millisecond. Each
 * frame sets the layout height and requests layout, so the surrounding views move with it.
 */
package com.calbenex.trackunitgo.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimator {

    public static void hide(final View view) {
        collapse(view, null);
    }

    public static void collapse(final View view, final Animation.AnimationListener listener) {
        // Uses the height from the last measure, so a view that was never measured gives 0 and a
        // duration of 0.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // The last frame hides the view instead of setting its height to 0; the partial
                // height stays in the layout params until expand overwrites it.
                if (interpolatedTime == 1f) {
                    view.setVisibility(View.GONE);
                } else {
                    // shrink the height step by step so the layout follows
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }

    public static void expand(final View view, final Animation.AnimationListener listener) {
        // Measures at the parent's current width with unbounded height to learn the natural
        // height; the parent must already be laid out, or its width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredHeight = view.getMeasuredHeight();

        // Starts at 1 px before becoming visible, so the view does not show at full height before
        // the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame switches to WRAP_CONTENT, so the view can still resize if its
                // content changes later.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (measuredHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animation.setDuration((int) (measuredHeight / view.getContext().getResources().getDisplayMetrics().density));
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }
}
