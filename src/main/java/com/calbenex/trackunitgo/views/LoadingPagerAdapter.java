/*
 * Pager adapter that builds each loading-step page in code. setItems swaps the list and notifies
 * the pager. instantiateItem creates a centered vertical layout holding an image and a label from
 * the pair's two resource ids, then adds it to the container. destroyItem removes the page again,
 * and isViewFromObject matches pages by identity because the page view is itself the key object.
 */
package com.calbenex.trackunitgo.views;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One loading step per page: its icon (first, a drawable) above its label (second, a string).
 */
public class LoadingPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount returns 0 and no page is built before setItems is called.
     */
    private List<Pair<Integer, Integer>> items = new ArrayList<>();

    public LoadingPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored, not copied. Changing it later without calling setItems again leaves the
     * pager out of step with it.
     */
    public void setItems(List<Pair<Integer, Integer>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(context);
        icon.setImageResource(items.get(position).first);
        page.addView(icon);

        TextView label = new TextView(context);
        label.setText(items.get(position).second);
        label.setGravity(Gravity.CENTER);
        page.addView(label);

        // The adapter must add the page itself, because the pager only receives the returned
        // object.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the page returned by instantiateItem, so the cast to View always holds here.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
