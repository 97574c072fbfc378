/*
 * Fills each page of the damage-report image pager. The pager adapter calls onInstantiate once per
 * URL with the page's view. The binder loads that URL into the page's image view and attaches a
 * DamageImageClickListener for that position. The context, listener and parsed report are held for
 * as long as the binder lives, and its click handlers read them from there.
 */
package com.calbenex.trackunitgo.views.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.ImageLoadHelper;
import com.calbenex.trackunitgo.services.chat.models.DamageReportMessage;
import com.calbenex.trackunitlib.widgets.CalbenexPagerAdapter;

final class DamageImagePagerBinder implements CalbenexPagerAdapter.OnInstatiateListener<String> {
    final Context context;
    final DamageReportMessageView.DamageReportMessageListener listener;
    final DamageReportMessage message;

    DamageImagePagerBinder(Context context, DamageReportMessageView.DamageReportMessageListener listener, DamageReportMessage message) {
        this.context = context;
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void onInstantiate(View viewHolder, String item, int position) {
        ImageView imageView = (ImageView) viewHolder.findViewById(R.id.damageReportImage);
        ImageLoadHelper.loadImage(context, imageView, item);
        viewHolder.setOnClickListener(new DamageImageClickListener(this, position));
    }
}
