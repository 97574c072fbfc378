package app.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.FleetIdProvider;
import com.calbenex.trackunitgo.helpers.RefreshBroadcaster;
import com.calbenex.trackunitlib.widgets.CalbenexRecyclerView;

/**
 * A fleet list that knows the fleet and its host, has an optional header
 * (R.id.headerView), forwards the scroll direction to a ScrollListener subclass and hears refresh
 * broadcasts while its view exists.
 */
public abstract class ScrollingFragment<T> extends BaseListFragment<T> {

    public interface ScrollListener {
        void onScroll(boolean scrollingDown);
    }

    protected View headerView;
    protected String fleetId;
    protected Activity activity;

    // onRefreshRequested stays package-private (subclasses override it so), so the broadcast
    // reaches it through this listener.
    private final RefreshBroadcaster.Listener refreshListener = this::onRefreshRequested;

    void onRefreshRequested(int type) {
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        activity = getActivity();
        fleetId = FleetIdProvider.getFleetId();
        headerView = rootView.findViewById(R.id.headerView);

        if (this instanceof ScrollListener) {
            ScrollListener scrollListener = (ScrollListener) this;
            recyclerView.addScrollListener(new CalbenexRecyclerView.OnScrollListener() {
                @Override
                public void onFirstElement() {
                }

                @Override
                public void onLastElement() {
                }

                @Override
                public void onScrollDown() {
                    scrollListener.onScroll(true);
                }

                @Override
                public void onScrollUp() {
                    scrollListener.onScroll(false);
                }
            });
        }

        RefreshBroadcaster.register(refreshListener);
    }

    @Override
    public void onDestroyView() {
        RefreshBroadcaster.unregister(refreshListener);
        super.onDestroyView();
    }
}
