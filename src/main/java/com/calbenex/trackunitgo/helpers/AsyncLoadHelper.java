package com.calbenex.trackunitgo.helpers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * Runs work off the main thread and hands each result or the error to the callback on the main
 * thread. The name only labels the load in the log.
 */
public final class AsyncLoadHelper {

    public interface AsyncLoadCallback<T> {
        void onNext(T value);

        void onError(Throwable t);
    }

    private AsyncLoadHelper() {
    }

    public static <T> void load(String name, ObservableOnSubscribe<T> source, AsyncLoadCallback<T> callback) {
        subscribe(name, Observable.create(source), callback);
    }

    public static <T> void loadFromEmitter(String name, ObservableOnSubscribe<T> source, AsyncLoadCallback<T> callback) {
        load(name, source, callback);
    }

    /**
     * A null result arrives as an error.
     */
    public static <T> void loadFromCallable(String name, Callable<T> callable, AsyncLoadCallback<T> callback) {
        subscribe(name, Observable.fromCallable(callable), callback);
    }

    public static <T> void runAsync(String name, Callable<T> callable, AsyncLoadCallback<T> callback) {
        loadFromCallable(name, callable, callback);
    }

    private static <T> void subscribe(String name, Observable<T> observable, AsyncLoadCallback<T> callback) {
        Timber.d("Load %s", name);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onNext, t -> {
                    Timber.e(t, "Load %s failed", name);
                    callback.onError(t);
                });
    }

    /**
     * Runs on the main thread after the delay. Earlier calls are not cancelled.
     */
    public static void runDelayed(long delayMs, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}
