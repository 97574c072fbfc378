/*
 * Base for list screens that show one list of items with pull-to-refresh and an empty or error
 * placeholder. onViewCreated finds the views, sets up the recycler view and attaches the adapter.
 * The subclass must create that adapter first, because setAdapter reads the field at that moment.
 * A swipe or onRefresh calls refresh, which reads the last location, shows the spinner and calls
 * the subclass's loadData. The subclass then reports back through showResults or showError, which
 * update the subclass's empty state and call hideLoading.
 */
package app.chat;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.LocationHelper;
import com.calbenex.trackunitgo.helpers.UnitConverter;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.calbenex.trackunitgo.utils.CalbenexGoApplication;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;
import com.calbenex.trackunitlib.widgets.CalbenexRecyclerView;

import timber.log.Timber;

import java.util.List;

public abstract class BaseListFragment<T> extends BaseChatFragment {
    protected Context context;
    protected UnitConverter dataHelper;
    /**
     * Re-read from LocationHelper at the start of every refresh, so subclasses see the location
     * current at load time.
     */
    protected Location location;
    protected View rootView;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected CalbenexRecyclerView recyclerView;
    protected CalbenexAdapter<T> adapter;
    protected View noDataView;

    @Override
    public void onRefresh() {
        refresh(true);
    }

    @Override
    void onIndexSelected(int selectedIndex) {
    }

    protected abstract void loadData(boolean firstLoad);

    /**
     * Replaces the whole adapter contents with the new result. A null result, or no adapter, is
     * treated as a failure and shown as the error placeholder. An empty list is not an error: it
     * shows the plain "no data" placeholder with the list still visible.
     */
    protected void showResults(List<T> result) {

        if (result == null || adapter == null) {
            Timber.e("Result or adapter is null");
            showError();
            return;
        }

        adapter.clear(true);
        adapter.addAll(result);


        recyclerView.setVisibility(View.VISIBLE);
        updateEmptyState(result.size() == 0, false);
        hideLoading();
    }

    protected void showError() {
        updateEmptyState(true, true);
        hideLoading();
    }

    /**
     * The spinner is only switched on when it is not already running, since a swipe gesture has
     * already started it. The reload flag is passed straight to loadData.
     */
    protected void refresh(boolean reload) {
        location = LocationHelper.getLastLocation();
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        loadData(reload);
    }

    protected abstract void updateEmptyState(boolean isVisible, boolean hasError);

    /**
     * Clears both loading indicators. The null checks cover calls made before onViewCreated has
     * bound the views.
     */
    protected synchronized void hideLoading() {
        if (recyclerView != null) {
            recyclerView.setDoingWork(false);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        context = getContext();
        this.rootView = rootView;

        dataHelper = UserSession.getUnitConverter();

        noDataView = rootView.findViewById(R.id.noDataContainer);

        // The layout manager is built with the application context rather than the fragment's
        // context.
        recyclerView = (CalbenexRecyclerView) rootView.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(CalbenexGoApplication.getAppContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refresh(true);
        });
    }
}
