/*
 * Handles a tap on one damage-report image page by passing the report's full image URL list and
 * this page's position to the binder's listener.
 */
package com.calbenex.trackunitgo.views.chat;

import android.view.View;

class DamageImageClickListener implements View.OnClickListener {
    final DamageImagePagerBinder binder;
    final int position;

    DamageImageClickListener(DamageImagePagerBinder binder, int position) {
        this.binder = binder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        binder.listener.onImageClick(binder.message.getImageUrls(), position);
    }
}
