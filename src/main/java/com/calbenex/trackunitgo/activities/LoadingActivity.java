/*
 * Shows a two-page progress screen while the initial machine data downloads, then opens the fleet
 * home or, on failure, returns to login. onCreate builds a list of LoadingOperation objects, each
 * wrapping an IFunction that reports through OnLoadingDoneListener. An RxJava chain runs them,
 * times each one, retries the whole list on error and spaces results at least a second apart. Each
 * finished operation advances the shared progress counter via incrementProgress; completion calls
 * openFleetHome and an error calls loadingError. The subscription is kept in mDisposables and
 * disposed in onDestroy.
 */
package com.calbenex.trackunitgo.activities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.activities.common.LocaleAppCompatActivity;
import com.calbenex.trackunitgo.helpers.RealmProvider;
import com.calbenex.trackunitgo.helpers.ScreenName;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.calbenex.trackunitgo.services.BackendClient;
import com.calbenex.trackunitgo.services.SyncService;
import com.calbenex.trackunitgo.services.realm.models.RealmUser;
import com.calbenex.trackunitgo.utils.CalbenexGoApplication;
import com.calbenex.trackunitgo.views.LoadingPagerAdapter;
import com.calbenex.trackunitlib.widgets.CalbenexViewPager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;

import timber.log.Timber;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoadingActivity extends LocaleAppCompatActivity {

    /**
     * Duration in milliseconds of each progress-bar animation in incrementProgress.
     */
    private static final int ANIMATION_TIME = 500;
    /**
     * Each finished operation is held back this many milliseconds before the UI sees it. Because
     * concatMap waits for each delay in turn, progress steps are at least a second apart even when
     * an operation finishes at once.
     */
    private static final int MIN_WAIT_MILLISECONDS = 1000;
    /**
     * Number of resubscriptions allowed after an error, so at most four attempts in total before
     * loadingError.
     */
    private static final int MAX_RETRIES = 3;

    private CalbenexViewPager mViewPager;
    private CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Count of operations that reached the UI; also the index of the pager page to show.
     */
    int progress = 0;


    @Override
    protected ScreenName getScreenName() {
        return ScreenName.Loading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);


        BackendClient.getInstance().clearETags();


        String name = UserSession.getName();
        if (name != null) {
            TextView mTitle = (TextView) findViewById(R.id.title);
            String headerString = getString(R.string.loading_header_name);
            headerString = headerString.replace("%@", name);
            mTitle.setText(headerString);
        }

        mViewPager = (CalbenexViewPager) findViewById(R.id.loading_view_pager);
        mViewPager.setPagingEnabled(false);

        LoadingPagerAdapter adapter = new LoadingPagerAdapter(this);
        mViewPager.setAdapter(adapter);

        // replace the pager's scroller using reflection so page changes scroll with a fixed duration
        try {
            Field mScroller;
            // ViewPager keeps its Scroller in the private field mScroller. If the field is missing
            // or cannot be written, the exceptions are ignored and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(), new LinearInterpolator());
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        // Two pages, the same number getCount uses for the percentage.
        List<Pair<Integer, Integer>> items = new ArrayList<>();
        items.add(new Pair<>(R.drawable.loading_icon_units, R.string.loading_item_units));
        items.add(new Pair<>(R.drawable.loading_icon_locations, R.string.loading_item_locations));
        adapter.setItems(items);

        // The first operation succeeds immediately. The second wraps SyncService.updateMachines
        // and maps its finish flag and fetched amount onto the listener.
        Observable.fromIterable(new ArrayList<LoadingOperation>() {{
            add(new LoadingOperation("dummy", callback -> callback.onSuccess()));
            add(new LoadingOperation("downloadAllMachines", callback -> SyncService.getInstance().updateMachines(new SyncService.RequestFinishListener() {
                @Override
                public void didFinish(boolean success) {
                    if (callback != null) {
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onError();
                        }
                    }
                }

                @Override
                public void amountFetched(int amount) {
                    if (callback != null) {
                        callback.onAmountFetched(amount);
                    }
                }
            })));
        }})
            .flatMap(loadingOperation -> {
                // The start time is taken when flatMap maps the operation, just before it starts,
                // so totalTime covers everything up to onSuccess.
                final long startTime = SystemClock.elapsedRealtime();
                return Observable.<LoadingOperation>create(e -> loadingOperation.start(new OnLoadingDoneListener() {
                    @Override
                    public void onSuccess() {
                        long endTime = SystemClock.elapsedRealtime();
                        loadingOperation.totalTime = endTime - startTime;
                        // saveTime is what remains after fetchTime. For example, an amount
                        // reported at 800 ms and success at 1300 ms give fetchTime 800, saveTime
                        // 500 and totalTime 1300. If onAmountFetched never fires, fetchTime stays
                        // 0 and saveTime equals totalTime.
                        loadingOperation.saveTime = loadingOperation.totalTime - loadingOperation.fetchTime;
                        Timber.d("%s -> (saveTime: %d) totalTime: %d ", loadingOperation.calltype, loadingOperation.saveTime, loadingOperation.totalTime);
                        e.onNext(loadingOperation);
                        e.onComplete();
                    }

                    @Override
                    public void onAmountFetched(int amount) {
                        long endTime = SystemClock.elapsedRealtime();
                        loadingOperation.fetchTime = (endTime - startTime);
                        Timber.d("%s -> fetchTime: %d", loadingOperation.calltype, loadingOperation.fetchTime);
                    }

                    @Override
                    public void onError() {
                        Timber.e("onError + %s", loadingOperation.calltype);
                        // An error from any operation fails the stream. retry then resubscribes
                        // from the start of the list, running operations that had already
                        // succeeded again.
                        e.onError(new Exception());
                    }
                }));
            })
            .retry(MAX_RETRIES)
            .concatMap(e -> Observable.just(e).delay(MIN_WAIT_MILLISECONDS, TimeUnit.MILLISECONDS))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<LoadingOperation>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so onDestroy can dispose the chain; after that the observer receives no
                    // more events.
                    mDisposables.add(d);
                }

                @Override
                public void onNext(LoadingOperation loadingOperation) {
                    incrementProgress();
                }

                @Override
                public void onError(Throwable e) {
                    loadingError(e);
                }

                @Override
                public void onComplete() {
                    // Fires only after every operation has emitted and its delay has passed.
                    openFleetHome();
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDisposables.dispose();
    }

    private void incrementProgress() {
        Timber.d("Incrementing progress");
        progress = progress + 1;
        // With getCount 2, the first call gives progress 1, shows page 1 and 50 percent. The
        // second gives progress 2, keeps page 1 because there is no page 2, and shows 100 percent.
        if (progress < getCount()) {
            mViewPager.setCurrentItem(progress);
        }

        int mPercentage = (int) (((float) progress / (float) getCount()) * 100f);
        Timber.d("Percentage: %s", mPercentage);

        ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        // Animates from the bar's current value, so a step that starts during the previous 500 ms
        // animation continues from where the bar is.
        final ValueAnimator animation = ValueAnimator.ofInt(mProgressBar.getProgress(), mPercentage);
        animation.setDuration(ANIMATION_TIME);
        animation.addUpdateListener(animation1 -> {
            int value = (Integer) animation1.getAnimatedValue();
            mProgressBar.setProgress(value);
        });
        animation.start();
    }

    private int getCount() {
        // Fixed to match the two pager items and the two loading operations.
        return 2;
    }


    private void loadingError(Throwable throwable) {
        // User data is cleared before going to login, which gets LOADING_ERROR set to true; the
        // cleared task keeps back from returning here.
        CalbenexGoApplication.getInstance().clearUserData();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("LOADING_ERROR", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openFleetHome() {
        // try-with-resources closes the Realm instance. The flag is set only on the first stored
        // user; if that fails, the error is logged and navigation still goes ahead.
        try (Realm realm = RealmProvider.getRealm()) {
            RealmUser user = realm.where(RealmUser.class).findFirst();
            if (user != null) {
                realm.executeTransaction(inbackground -> user.setDidDownloadData(true));
            }
        } catch (Exception e) {
            Timber.e("Error setting setDidDownloadData");
        }
        Intent intent = new Intent(this, FleetHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // Called only here, after both operations have finished.
        SyncService.getInstance().startSyncChain();
    }

    /**
     * Both startScroll overloads ignore any requested duration and use mDuration, so every page
     * change takes 500 ms with the linear interpolator passed in onCreate.
     */
    private class FixedSpeedScroller extends Scroller {

        private int mDuration = 500;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * Pairs a log label with the work to run. The timing fields are filled in by the flatMap
     * listener in onCreate and only logged.
     */
    class LoadingOperation implements IFunction {
        public String calltype;
        private IFunction function;

        public int amount;

        public long fetchTime, saveTime, totalTime;

        LoadingOperation(String calltype, IFunction function) {
            this.calltype = calltype;
            this.function = function;
        }


        @Override
        public void start(OnLoadingDoneListener callback) {
            this.function.start(callback);
        }
    }

    interface IFunction {
        void start(OnLoadingDoneListener callback);
    }

    /**
     * onSuccess emits the operation and completes its stream, onError fails the whole chain, and
     * onAmountFetched only records fetchTime, overwritten if called more than once.
     */
    interface OnLoadingDoneListener {
        void onSuccess();

        void onAmountFetched(int amount);

        void onError();
    }


}
