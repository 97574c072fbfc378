/*
 * Forwards a row's swipe open and close events to FollowingFragment, with the position and layout
 * captured when the row was bound.
 */
package app.chat;

import com.calbenex.trackunitgo.widgets.CalbenexSwipeLayout;

class SwipeStateListener implements CalbenexSwipeLayout.OnSwipedListener {

    final FollowingFragment followingFragment;
    /**
     * Fixed at bind time; each rebind creates a new listener with the new position.
     */
    final int position;
    final CalbenexSwipeLayout swipeLayout;

    SwipeStateListener(FollowingFragment followingFragment, int position, CalbenexSwipeLayout swipeLayout) {
        this.followingFragment = followingFragment;
        this.position = position;
        this.swipeLayout = swipeLayout;
    }

    @Override
    public void onClose() {
        followingFragment.onSwipeStateChanged(false, position, swipeLayout);
    }

    @Override
    public void onOpen() {
        followingFragment.onSwipeStateChanged(true, position, swipeLayout);
    }
}
