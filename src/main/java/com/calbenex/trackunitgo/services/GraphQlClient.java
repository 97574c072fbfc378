/*
 * Runs GraphQL operations by name. Each public method packs its variables, names an operation and
 * supplies a reader that turns the response's data object into typed results with the shared Gson.
 * The private query method makes the blocking call on a pooled thread and turns HTTP failures and
 * GraphQL errors into exceptions. It then posts exactly one of onSuccess or onError to the main
 * thread.
 */
package com.calbenex.trackunitgo.services;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.AssessmentsQuery;
import app.api.FleetMachinesQuery;
import app.resources.graphql.queries.EventModel;
import app.resources.models.MachineItem;
import app.resources.models.MachineSummary;
import retrofit2.Response;

/**
 * The backend's GraphQL queries. Each posts its operation name and variables to "graphql", reads
 * the answer's data off the main thread, passes it through the callback's doOnBackground there and
 * hands the result (or any error) to the callback on the main thread.
 */
public class GraphQlClient {

    private static final GraphQlClient instance = new GraphQlClient();

    /**
     * A cached pool, so concurrent queries each get their own thread instead of waiting in line.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static GraphQlClient getInstance() {
        return instance;
    }

    /**
     * onSuccess and onError are both called on the main thread. doOnBackground runs on the worker
     * thread before the result is posted, so it is the place for heavy post-processing; an
     * exception it throws reaches onError.
     */
    public abstract static class OnDataFetchedCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(Throwable t);

        public T doOnBackground(T data) {
            return data;
        }
    }

    public void getFleetHomeMachineThatNeedsAttention(String fleetId, OnDataFetchedCallback<List<AssessmentsQuery.Item>> cb) {
        JsonObject variables = new JsonObject();
        variables.addProperty("fleetId", fleetId);
        // The expected data shape is {"assessments": [...]}. If the key is missing, Gson returns
        // null, and onSuccess receives a null list rather than an error.
        query("FleetAttention", variables, data -> parse(data.get("assessments"),
                new TypeToken<List<AssessmentsQuery.Item>>() { }.getType()), cb);
    }

    public void getFleetHomeMachinesThatsFollowed(String fleetId, OnDataFetchedCallback<List<FleetMachinesQuery.MachineListItem>> cb) {
        JsonObject variables = new JsonObject();
        variables.addProperty("fleetId", fleetId);
        query("FollowedMachines", variables, data -> parse(data.get("machines"),
                new TypeToken<List<FleetMachinesQuery.MachineListItem>>() { }.getType()), cb);
    }

    /**
     * Machines within range (km) of the location, one page (1-based) of pageSize, with the total
     * count over all pages.
     */
    public void getFleetHomeMachinesNearMe(Location location, int page, int pageSize, int range,
                                           OnDataFetchedCallback<Pair<MachineSummary, List<MachineItem>>> cb) {
        JsonObject variables = new JsonObject();
        variables.addProperty("latitude", location.getLatitude());
        variables.addProperty("longitude", location.getLongitude());
        variables.addProperty("page", page);
        variables.addProperty("pageSize", pageSize);
        variables.addProperty("range", range);
        // If nearMe is missing, getAsJsonObject returns null and the next get throws, so the
        // callback gets onError instead of a half-filled pair.
        query("MachinesNearMe", variables, data -> {
            JsonObject nearMe = data.getAsJsonObject("nearMe");
            MachineSummary summary = parse(nearMe.get("summary"), MachineSummary.class);
            List<MachineItem> items = parse(nearMe.get("items"), new TypeToken<List<MachineItem>>() { }.getType());
            return new Pair<>(summary, items);
        }, cb);
    }

    public void getUnitEvents(int unitId, OnDataFetchedCallback<List<EventModel.Event>> cb) {
        JsonObject variables = new JsonObject();
        variables.addProperty("unitId", unitId);
        query("UnitEvents", variables, data -> parse(data.get("events"),
                new TypeToken<List<EventModel.Event>>() { }.getType()), cb);
    }

    /**
     * The reader may throw; query catches any exception and reports it through onError.
     */
    private interface Reader<T> {
        T read(JsonObject data) throws Exception;
    }

    private static <T> T parse(JsonElement json, Type type) {
        return BackendClient.GSON.fromJson(json, type);
    }

    /**
     * The request body is built on the caller's thread, and after that only the worker reads it.
     */
    private <T> void query(String operationName, JsonObject variables, Reader<T> reader, OnDataFetchedCallback<T> cb) {
        JsonObject request = new JsonObject();
        request.addProperty("operationName", operationName);
        request.add("variables", variables);
        executor.execute(() -> {
            try {
                Response<JsonObject> response = BackendClient.getInstance().getService().graphql(request).execute();
                JsonObject body = response.body();
                // For example, a 500 answer to the near-me query becomes "HTTP 500
                // MachinesNearMe".
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " " + operationName);
                }
                // A GraphQL error can arrive with HTTP 200. Only the first error's message is
                // reported, and if that message field is missing the lookup throws, which still
                // ends in onError.
                if (body.has("errors")) {
                    throw new IOException(body.getAsJsonArray("errors").get(0).getAsJsonObject().get("message").getAsString());
                }
                // A missing data object reaches the reader as null; each reader here then throws
                // on data.get, which ends in onError.
                T result = cb.doOnBackground(reader.read(body.getAsJsonObject("data")));
                main.post(() -> cb.onSuccess(result));
            } catch (Exception e) {
                main.post(() -> cb.onError(e));
            }
        });
    }
}
