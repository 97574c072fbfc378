/*
 * Builds the bar's buttons from an array of titles and keeps one of them marked. setButtons
 * removes any earlier buttons, and each click re-marks every child by index before it calls the
 * listener with that index. The selection lives only in the children's selected flag and alpha;
 * the bar keeps no field of its own.
 */
package com.calbenex.trackunitgo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equally wide tab buttons. Tapping one selects (and fully shows) it and reports its
 * index; the first button starts selected.
 */
public class CalbenexButtonBar extends LinearLayout {

    public interface OnButtonClickListener {
        void onButtonClicked(int id);
    }

    public CalbenexButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtons(String[] titles, OnButtonClickListener listener) {
        removeAllViews();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < titles.length; i++) {
            final int id = i;
            TextView button = new TextView(getContext());
            button.setText(titles[i]);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, 24, 0, 24);
            // Unselected buttons are dimmed to half alpha. An empty titles array leaves the bar
            // with no buttons.
            button.setSelected(i == 0);
            button.setAlpha(i == 0 ? 1f : 0.5f);
            // The loop walks all current children, so exactly one stays selected; the listener is
            // called only after the visual state is updated.
            button.setOnClickListener(v -> {
                for (int j = 0; j < getChildCount(); j++) {
                    getChildAt(j).setSelected(j == id);
                    getChildAt(j).setAlpha(j == id ? 1f : 0.5f);
                }
                listener.onButtonClicked(id);
            });
            // Zero width with weight 1 splits the bar's width equally between all buttons.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
