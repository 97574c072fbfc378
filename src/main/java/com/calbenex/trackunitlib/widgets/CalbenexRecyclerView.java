/*
 * Wraps RecyclerView's scroll callback and passes each vertical move to every listener registered
 * with addScrollListener. A move down reports onScrollDown and, once the list cannot scroll
 * further down and no work is flagged, onLastElement. A move up reports onScrollUp and, at the
 * top, onFirstElement; the busy flag does not affect the top.
 */
package com.calbenex.trackunitlib.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the scroll direction and reaching either end of the list to its listeners. The end is
 * not reported again while the list is busy loading (setDoingWork(true)).
 */
public class CalbenexRecyclerView extends RecyclerView {

    public interface OnScrollListener {
        void onFirstElement();

        void onLastElement();

        void onScrollDown();

        void onScrollUp();
    }

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private boolean doingWork;

    public CalbenexRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Iterates over a copy so that a listener may add listeners while events are
                // dispatched without a ConcurrentModificationException.
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    // A dy of 0, as in a callback with no vertical movement, reports nothing.
                    if (dy > 0) {
                        listener.onScrollDown();
                        if (!doingWork && !canScrollVertically(1)) {
                            listener.onLastElement();
                        }
                    } else if (dy < 0) {
                        listener.onScrollUp();
                        if (!canScrollVertically(-1)) {
                            listener.onFirstElement();
                        }
                    }
                }
            }
        });
    }

    public void setDoingWork(boolean busy) {
        doingWork = busy;
    }

    public void addScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }
}
