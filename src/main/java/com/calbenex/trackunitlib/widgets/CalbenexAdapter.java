/*
 * Binds a list that the caller owns: the adapter keeps the given List itself, so clear and addAll
 * change the caller's list, and their notify calls tell RecyclerView what changed. getItemViewType
 * asks the optional listener for each position and otherwise returns 1; onCreateViewHolder picks
 * the header layout for type 0 and the item layout for any other type, and onBindViewHolder sends
 * type 0 to the header binder and every other type to the item binder with that element. Binders
 * can cache child views in the holder and set a flag to do that only once per holder.
 */
package com.calbenex.trackunitlib.widgets;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * List adapter over a backing list. Rows of view type 0 are headers (header layout and binder),
 * every other row is an item row. Without a view-type listener every row is an item row.
 */
public class CalbenexAdapter<T> extends RecyclerView.Adapter<CalbenexAdapter.CalbenexViewHolder> {

    public interface OnItemBindViewHolderListener<T> {
        void onBindViewHolder(CalbenexViewHolder<T> holder, T item, int position, Object[] payloads);
    }

    public interface OnHeaderBindViewHolderListener {
        void onBindHeader(CalbenexViewHolder<?> holder, int position);
    }

    public interface OnItemViewTypeListener<T> {
        int getItemViewType(int position, T item);
    }

    private final List<T> items;
    private final int headerLayout;
    private final int itemLayout;
    private final OnItemBindViewHolderListener<T> itemBinder;
    private final OnHeaderBindViewHolderListener headerBinder;
    private OnItemViewTypeListener<T> viewTypeListener;

    public CalbenexAdapter(List<T> items, @LayoutRes int itemLayout, OnItemBindViewHolderListener<T> itemBinder) {
        // Without a header layout or header binder, a view-type listener given to this adapter
        // must never return 0.
        this(items, 0, itemLayout, itemBinder, null);
    }

    public CalbenexAdapter(List<T> items, @LayoutRes int headerLayout, @LayoutRes int itemLayout,
                           OnItemBindViewHolderListener<T> itemBinder, OnHeaderBindViewHolderListener headerBinder) {
        this.items = items;
        this.headerLayout = headerLayout;
        this.itemLayout = itemLayout;
        this.itemBinder = itemBinder;
        this.headerBinder = headerBinder;
    }

    public void addItemViewTypeListener(OnItemViewTypeListener<T> listener) {
        viewTypeListener = listener;
        // Every row's type may change, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void clear() {
        clear(true);
    }

    /**
     * With notify false the list is emptied silently, and the caller has to notify the adapter
     * itself before the next layout.
     */
    public void clear(boolean notify) {
        items.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void addAll(List<T> newItems) {
        // The old size is where the new rows start; for example 10 rows plus 5 new gives
        // notifyItemRangeInserted(10, 5). An empty newItems notifies a range of 0.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    @Override
    public int getItemViewType(int position) {
        // 1 stands for an item row; only 0 has a meaning of its own.
        return viewTypeListener == null ? 1 : viewTypeListener.getItemViewType(position, items.get(position));
    }

    @NonNull
    @Override
    public CalbenexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? headerLayout : itemLayout;
        // Inflated with attachToRoot false because RecyclerView adds the row view itself.
        return new CalbenexViewHolder<T>(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull CalbenexViewHolder holder, int position) {
        // The type is asked again at bind time, so the listener has to give the same answer for a
        // position as it did when the holder was created.
        if (getItemViewType(position) == 0) {
            headerBinder.onBindHeader(holder, position);
        } else {
            // Item binders always get an empty payload array, never null.
            itemBinder.onBindViewHolder(holder, items.get(position), position, new Object[0]);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the child views a binder registers, so each is looked up once per holder.
     */
    public static class CalbenexViewHolder<X> extends RecyclerView.ViewHolder {
        /**
         * Keyed by view id; getView returns null for an id that was never registered with setView.
         */
        private final SparseArray<View> views = new SparseArray<>();
        private boolean viewHolderSet;

        public CalbenexViewHolder(View itemView) {
            super(itemView);
        }

        public boolean isViewHolderSet() {
            return viewHolderSet;
        }

        public void setViewHolderSet() {
            viewHolderSet = true;
        }

        public void setView(@IdRes int id) {
            // Looked up from the row's root view; registering the same id again replaces the
            // cached view.
            views.put(id, itemView.findViewById(id));
        }

        public void setViews(@IdRes int... ids) {
            for (int id : ids) {
                setView(id);
            }
        }

        public View getView(@IdRes int id) {
            return views.get(id);
        }
    }
}
