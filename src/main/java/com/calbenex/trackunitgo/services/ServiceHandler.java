/*
 * Starts one-off backend loads and folds Retrofit's two callback methods into one success/error
 * listener. It also provides a Poller that repeats a task on the main thread. The loads are
 * enqueued, so listeners run on the main thread through BackendClient's callback executor.
 */
package com.calbenex.trackunitgo.services;

import android.os.Handler;
import android.os.Looper;

import com.calbenex.trackunitgo.services.response.EventResponse;
import com.calbenex.trackunitgo.services.response.GetUnitResponse;
import com.calbenex.trackunitgo.services.response.LiveUnitsResponse;
import com.calbenex.trackunitgo.services.response.NewChatActivityResponse;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Backend loads whose answer goes to an OnResponseListener on the main thread: a 2xx answer with a
 * body to onSuccess, anything else to onError.
 */
public class ServiceHandler {

    /**
     * Exactly one of the two methods is called per load.
     */
    public interface OnResponseListener<T> {
        void onSuccess(T response);

        void onError(Throwable t);
    }

    public static void loadNewActivities(int offset, int count, OnResponseListener<NewChatActivityResponse> l) {
        BackendClient.getInstance().getService().getNewActivities(offset, count).enqueue(callback(l));
    }

    public static void loadUnitDetails(int unitId, OnResponseListener<GetUnitResponse> l) {
        BackendClient.getInstance().getService().getUnit(unitId).enqueue(callback(l));
    }

    public static void loadLiveUnitDetails(int unitId, OnResponseListener<LiveUnitsResponse.LiveUnit> l) {
        BackendClient.getInstance().getService().getLiveUnit(unitId).enqueue(callback(l));
    }

    public static void loadEventHistory(int machineId, OnResponseListener<List<EventResponse>> l) {
        BackendClient.getInstance().getService().getEventHistory(machineId).enqueue(callback(l));
    }

    public static void loadEvent(String eventId, OnResponseListener<EventResponse> l) {
        BackendClient.getInstance().getService().getEvent(eventId).enqueue(callback(l));
    }

    private static <T> Callback<T> callback(OnResponseListener<T> l) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A 304, or a 2xx with no body such as a 204, counts as an error here. An
                // ETag-matched reload of the same URL therefore reaches onError.
                if (response.isSuccessful() && response.body() != null) {
                    l.onSuccess(response.body());
                } else {
                    l.onError(new IOException("HTTP " + response.code() + " " + call.request().url()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors, cancellations and failures to parse the body arrive here.
                l.onError(t);
            }
        };
    }

    /**
     * Runs its task on the main thread at once on start() and then every interval until stop().
     */
    public static class Poller {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final int intervalMillis;
        private final Runnable task;
        /**
         * The next run is scheduled only after task returns, so runs are spaced intervalMillis
         * apart from the end of one to the start of the next.
         */
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                task.run();
                handler.postDelayed(this, intervalMillis);
            }
        };

        public Poller(int intervalMillis, Runnable task) {
            this.intervalMillis = intervalMillis;
            this.task = task;
        }

        public void start() {
            // Removing first keeps repeated start() calls from running two interleaved chains.
            handler.removeCallbacks(tick);
            handler.post(tick);
        }

        public void stop() {
            // This removes only pending runs. A stop() called from inside the task does not end
            // the chain, because tick posts again after the task returns.
            handler.removeCallbacks(tick);
        }
    }
}
