package app.chat;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Base of the machine's event tabs: a list of event rows that a swipe reloads, with a text when
 * it is empty or its load failed.
 */
abstract class EventListFragment<T> extends BaseChatFragment {
    private CalbenexAdapter<T> adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_list, container, false);
    }

    /**
     * Binds each row with the binder, which also gets the overlay for dismissed events, and starts
     * the first load with the spinner showing. A swipe runs onSwipe.
     */
    void setUpList(View view, RowBinder<T> binder, Runnable onSwipe, Runnable load) {
        ColorDrawable dismissedOverlay = new ColorDrawable(ContextCompat.getColor(context, R.color.event_overlay_dismissed));
        adapter = new CalbenexAdapter<>(new ArrayList<>(), R.layout.item_unit_event,
                (holder, event, position, payloads) -> binder.bind(holder, event, dismissedOverlay));

        RecyclerView list = view.findViewById(R.id.eventsList);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        emptyText = view.findViewById(R.id.eventsEmpty);

        refreshLayout = view.findViewById(R.id.eventsRefresh);
        refreshLayout.setOnRefreshListener(onSwipe::run);
        refreshLayout.setRefreshing(true);
        load.run();
    }

    /**
     * Replaces the rows. A result that arrives after the view is gone is dropped.
     */
    void showEvents(List<T> events) {
        if (getView() == null) {
            return;
        }
        adapter.clear(true);
        adapter.addAll(events);
        showEmptyText(events.isEmpty() ? R.string.events_empty_text : 0);
    }

    void showLoadError(Throwable t) {
        Timber.e(t);
        if (getView() != null) {
            showEmptyText(R.string.general_error_message);
        }
    }

    /**
     * 0 hides the text. Ends the spinner either way.
     */
    private void showEmptyText(int text) {
        refreshLayout.setRefreshing(false);
        emptyText.setVisibility(text != 0 ? View.VISIBLE : View.GONE);
        if (text != 0) {
            emptyText.setText(text);
        }
    }

    interface RowBinder<T> {
        void bind(CalbenexAdapter.CalbenexViewHolder<T> holder, T event, ColorDrawable dismissedOverlay);
    }
}
