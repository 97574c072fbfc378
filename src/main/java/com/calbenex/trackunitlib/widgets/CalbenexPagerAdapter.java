/*
 * Builds each page on demand. instantiateItem inflates a fresh view, lets the listener fill it
 * with the item at that position, adds it to the container and returns the view itself as the page
 * key. isViewFromObject therefore compares by identity, and destroyItem removes that same view, so
 * pages are never reused and each one is bound from scratch.
 */
package com.calbenex.trackunitlib.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One page per item, each inflated from pageLayout and handed to the listener to bind.
 */
public class CalbenexPagerAdapter<T> extends PagerAdapter {

    public interface OnInstatiateListener<T> {
        void onInstantiate(View viewHolder, T item, int position);
    }

    private final Context context;
    private final List<T> items;
    private final int pageLayout;
    private final OnInstatiateListener<T> listener;

    public CalbenexPagerAdapter(Context context, List<T> items, @LayoutRes int pageLayout, OnInstatiateListener<T> listener) {
        this.context = context;
        this.items = items;
        this.pageLayout = pageLayout;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching, so the listener binds the page before it is added to the
        // container.
        View page = LayoutInflater.from(context).inflate(pageLayout, container, false);
        listener.onInstantiate(page, items.get(position), position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the view itself, so identity is enough to match them.
        return view == object;
    }
}
