package com.calbenex.trackunitgo.widgets;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A thin line (the theme's list divider) under each row of a vertical list.
 */
public class SimpleDividerItemDecoration extends DividerItemDecoration {
    public SimpleDividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
