package com.calbenex.trackunitgo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over ready-made row views. Each row is shown inside a full-width frame of the holder it is
 * bound to, and moves to another frame when RecyclerView binds it elsewhere.
 */
public class ViewListAdapter<T extends View> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<T> views = new ArrayList<>();

    public ViewListAdapter() {
    }

    /**
     * Appends a row and notifies the insertion.
     */
    public void addView(T view) {
        views.add(view);
        notifyItemInserted(views.size() - 1);
    }

    /**
     * Inserts a row at position; without notify the caller notifies the whole batch itself.
     */
    public void insertView(int position, T view, boolean notify) {
        views.add(position, view);
        if (notify) {
            notifyItemInserted(position);
        }
    }

    public void clear() {
        views.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return views.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(frame) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameLayout frame = (FrameLayout) holder.itemView;
        View view = views.get(position);
        frame.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
