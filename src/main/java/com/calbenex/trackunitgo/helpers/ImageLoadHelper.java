/*
 * Fetches or reads an image on a small background pool and then posts the decoded bitmap back to
 * the main thread for the ImageView. All loads share one HTTP client and one executor.
 */
package com.calbenex.trackunitgo.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Loads an image from an http(s) URL or an absolute file path off the main thread and shows it in an ImageView.
 */
public class ImageLoadHelper {
    /**
     * A single client is reused for every download.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * At most two images are decoded at once; further loads wait in the pool's queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    /**
     * A failed load is logged and leaves the view as it was.
     */
    public static void loadImage(Context context, final ImageView view, final String url) {
        LOADER.execute(() -> {
            try {
                final Bitmap bitmap = decode(url);
                // Both decode calls return null for data that is not an image. Throwing here
                // routes that case into the same log-and-skip catch.
                if (bitmap == null) {
                    throw new IOException("Not an image: " + url);
                }
                // Views may only be touched on the main thread, hence the post.
                new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
            } catch (IOException e) {
                Timber.e(e);
            }
        });
    }

    private static Bitmap decode(String url) throws IOException {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url);
        }
        // try-with-resources closes the response and its body even when decoding fails.
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " for " + url);
            }
            byte[] bytes = response.body().bytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
