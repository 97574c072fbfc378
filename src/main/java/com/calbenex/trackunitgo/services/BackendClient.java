/*
 * Builds one Retrofit service for the backend and shares it, making a new one whenever the
 * resolved base URL differs from the one the current client was built with. The URL comes from the
 * backend.url system property when that is set, otherwise from the app's string resource. One
 * OkHttp interceptor handles every request: it adds the bearer token and keeps the ETag map that
 * clearETags empties. Callbacks of enqueued calls are posted to the main looper.
 */
package com.calbenex.trackunitgo.services;

import android.os.Handler;
import android.os.Looper;

import com.calbenex.trackunitgo.helpers.UserSession;
import com.calbenex.trackunitgo.utils.CalbenexGoApplication;
import com.google.gson.Gson;
import com.terberg.trackunitgo.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client for the backend at the base URL setting. Every call carries the session's
 * token, and GET answers that name an ETag are remembered so the same request is made conditional
 * (If-None-Match) the next time.
 */
public class BackendClient {

    /**
     * Guarded by the class lock that getInstance takes. It is replaced rather than reconfigured,
     * so a caller still holding the old client keeps the old URL.
     */
    private static BackendClient instance;

    /**
     * Package-visible so that GraphQlClient parses GraphQL data with the same Gson that Retrofit
     * uses.
     */
    static final Gson GSON = new Gson();

    private final String baseUrl;
    private final BackendService service;
    private final Map<String, String> eTags = new ConcurrentHashMap<>();

    /**
     * The client is made again when the base URL setting changes.
     */
    public static synchronized BackendClient getInstance() {
        String url = System.getProperty("backend.url");
        if (url == null) {
            url = CalbenexGoApplication.getInstance().getString(R.string.backend_url);
        }
        // A new client also starts with an empty ETag map, so the first request after a URL change
        // is unconditional.
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new BackendClient(url);
        }
        return instance;
    }

    private BackendClient(String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            String token = UserSession.getToken();
            // An Authorization header the caller supplies, as for the chat token call, takes
            // precedence over the session token.
            if (token != null && request.header("Authorization") == null) {
                builder.header("Authorization", "Bearer " + token);
            }
            // The query string is part of the URL, so the same path with different parameters gets
            // its own ETag.
            String key = request.method() + " " + request.url();
            String eTag = eTags.get(key);
            if (eTag != null) {
                builder.header("If-None-Match", eTag);
            }
            Response response = chain.proceed(builder.build());
            String newTag = response.header("ETag");
            // OkHttp's isSuccessful covers only 2xx, so a 304 stores nothing and the earlier tag
            // stays in place.
            if (response.isSuccessful() && newTag != null && "GET".equals(request.method())) {
                eTags.put(key, newTag);
            }
            return response;
        }).build();
        // With this executor, callbacks of enqueue() run on the main thread; execute() still
        // returns on the calling thread.
        Handler main = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .callbackExecutor(main::post)
                .build()
                .create(BackendService.class);
    }

    public BackendService getService() {
        return service;
    }

    public void clearETags() {
        eTags.clear();
    }
}
