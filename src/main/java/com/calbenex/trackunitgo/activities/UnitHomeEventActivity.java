/*
 * Shows one machine, chosen by the unit id in the launching intent, as a screen with three tabbed
 * pages (events, live data, history), a favorite switch in the toolbar and a floating chat button
 * with an unread count. Each start looks the machine up in the local Realm store, then builds the
 * toolbar and channel id from it and starts a 30-second poller. On its first real tick the poller
 * loads chat and fills the view pager, and every real tick refreshes unit and live details into
 * the fragments. Chat runs in order: client connect, then channel join (creating the channel when
 * the join fails), then unread counts.
 */
package com.calbenex.trackunitgo.activities;

import timber.log.Timber;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.activities.common.DataSyncAppCompatActivity;
import com.calbenex.trackunitgo.helpers.AnalyticsEvent;
import com.calbenex.trackunitgo.helpers.AnalyticsKey;
import com.calbenex.trackunitgo.helpers.AnalyticsScreen;
import com.calbenex.trackunitgo.helpers.AnalyticsTracker;
import com.calbenex.trackunitgo.helpers.AsyncLoadHelper;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.calbenex.trackunitgo.helpers.DataLoadedType;
import com.calbenex.trackunitgo.helpers.DialogHelper;
import com.calbenex.trackunitgo.helpers.DisplayFormatter;
import com.calbenex.trackunitgo.helpers.EventNavigator;
import com.calbenex.trackunitgo.helpers.FeatureFlags;
import com.calbenex.trackunitgo.helpers.LocalizedStrings;
import com.calbenex.trackunitgo.helpers.RealmProvider;
import com.calbenex.trackunitgo.helpers.RefreshBroadcaster;
import com.calbenex.trackunitgo.helpers.ScreenName;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.calbenex.trackunitgo.services.FollowApiClient;
import com.calbenex.trackunitgo.services.ServiceHandler;
import com.calbenex.trackunitgo.services.SyncService;
import com.calbenex.trackunitgo.services.chat.models.BaseMessage;
import com.calbenex.trackunitgo.services.realm.models.RealmMachine;
import com.calbenex.trackunitgo.services.response.FollowUnitsResponse;
import com.calbenex.trackunitgo.services.response.GetFollowedUnitsResponse;
import com.calbenex.trackunitgo.services.response.GetUnitResponse;
import com.calbenex.trackunitgo.services.response.LiveUnitsResponse;
import com.calbenex.trackunitgo.widgets.CalbenexButtonBar;
import com.calbenex.trackunitlib.widgets.CalbenexFragmentAdapter;
import com.calbenex.trackunitlib.widgets.CalbenexViewPager;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Message;

import app.chat.BaseChatFragment;
import app.chat.EventHistoryFragment;
import app.chat.LiveFragment;
import app.chat.UnitEventsFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This activity represents the home page for an asset.
 *
 * In this viewer it will be possible to see the latest recent events
 * as well as the live data for the asset and a chat for the machine.
 *
 */
public class UnitHomeEventActivity extends DataSyncAppCompatActivity implements UnitEventsFragment.EventsListener, LiveFragment.MapListener {
    /**
     * Length in milliseconds of the slide that hides or shows the top container when the map opens
     * or closes.
     */
    private static final int ANIM_DURATION = 500;
    /**
     * 1000 * 30 gives 30000 ms, used both as the poller period and as the minimum gap the tick
     * itself enforces between real refreshes.
     */
    private static final int POLL_INTERVAL = 1000 * 30;
    /**
     * Channel joined by connectAndUpdateChatStatus; stays null until a join succeeds, and every
     * unread-count update is a no-op while it is null.
     */
    private Channel mChannel;
    /**
     * Set once populateViewpager has run, so later poller ticks do not rebuild the fragments.
     */
    private boolean mViewPagerInitialized;
    private int mUnitId;
    private String mChatChannelId;
    private EventHistoryFragment mUnitHomeEventHistoryFragment;
    private UnitEventsFragment mUnitHomeEventFragment;
    private LiveFragment mUnitHomeLiveFragment;
    private RealmMachine mRealmMachine;
    private LiveUnitsResponse.LiveUnit mLiveUnit;
    private ImageView mChatBubbleIcon;
    private View mFloatingActionButtonContainer;
    private View mFloatingActionButton;
    private CalbenexViewPager mViewPager;
    private View mChatFabSpinner;
    private View mToolbarContent;
    private SwitchCompat mToggleFavorite;
    /**
     * Guard read by the favorite switch listener; false while the follow state is unknown or while
     * toggleFavorite sets the switch in code, so those changes send no follow request.
     */
    private boolean mShouldReactToSwitchEvents = false;
    private View mToggleFavoriteBackground;
    /**
     * Follow state before the user's tap; it picks add or remove and is the value the switch
     * reverts to when a request fails.
     */
    private boolean mIsFollowed;
    /**
     * Intent extra naming the screen that opened this one; the value "messages" makes the chat
     * open as soon as the channel is joined.
     */
    private String mTriggeredFrom;
    private View mChatLoadingContainer;
    private View mTopContainer;
    /**
     * Set by loadChat when opened from messages, and cleared once onJoined has opened the chat, so
     * the chat opens only once.
     */
    private boolean mConnectToChatNow = false;
    /**
     * Marks that loadChat ran with the chat feature enabled; it gates chat loading in the poller
     * and the unread refresh in onResume.
     */
    private boolean mChatLoaded = false;
    /**
     * Time in ms of the last tick that did work; it starts at 0, so the first tick always runs.
     */
    private long mLastPollTime;

    /**
     * Poller body: extra ticks that come less than POLL_INTERVAL after the last real run are
     * skipped, and any exception is logged with Timber instead of ending the poller.
     */
    private ServiceHandler.Poller mPoller = new ServiceHandler.Poller(POLL_INTERVAL, () -> {
        try {
            // Example: last run at 100000 ms and a tick at 120000 ms gives 130000 < 120000, false,
            // so the tick does nothing; a tick at 131000 ms runs.
            if (mLastPollTime + POLL_INTERVAL < new Date().getTime()) {
                mLastPollTime = new Date().getTime();
                // Chat and pager setup run on the first real tick instead of in onNext of
                // loadMachine, so both happen after the machine and the channel id exist.
                if (!mChatLoaded) {
                    findViewById(R.id.loadingContainer).setVisibility(View.GONE);
                    loadChat();
                }
                // populateViewpager reads mRealmMachine, which is non-null here because the poller
                // is started only after loadMachine succeeds.
                if (!mViewPagerInitialized) {
                    populateViewpager();
                }
                // Runs on every real tick, so unit and live data refresh about every 30 seconds
                // while the screen is started.
                onLoadUnitData();
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    });

    /**
     * Wires the tab bar, reads the unit id and trigger source from the intent and caches chat
     * views; the machine lookup itself waits for onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_home_event);

        // The pager and tab bar are set up before the extras are read; the fragments are attached
        // only later by populateViewpager.
        setupViewPager();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when UNIT_ID is absent, and that 0 is then used as the unit
            // id in the Realm lookup.
            mUnitId = bundle.getInt("UNIT_ID");
            mTriggeredFrom = bundle.getString("TRIGGERED_FROM");
        } else {
            // With no extras the activity goes back through onBackPressed, which also plays the
            // slide-out transition.
            onBackPressed();
        }

        mFloatingActionButtonContainer = findViewById(R.id.floatingActionButtonContainer);
        mFloatingActionButton = findViewById(R.id.floatingActionButton);
        mChatFabSpinner = mFloatingActionButtonContainer.findViewById(R.id.chatFabSpinner);
        mChatBubbleIcon = mFloatingActionButtonContainer.findViewById(R.id.chatBubbleIcon);
        mTopContainer = findViewById(R.id.topContainer);
        mChatLoadingContainer = findViewById(R.id.chatLoadingContainer);
    }

    /**
     * Joins the channel named mChatChannelId and then keeps the unread badge current through the
     * channel's message callbacks.
     */
    private void connectAndUpdateChatStatus() {
        ChatManager.getInstance().getAndJoinChannel(mChatChannelId, new ChatManager.ChannelEventCallback() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // A failed join is retried only once a channel is created, and creation is tried
                // only for a machine id above 0; otherwise the spinner just turns back into the
                // chat icon.
                if (mRealmMachine.getMachineId() > 0) {
                    // The channel id is used as both its friendly and unique name, so the retry
                    // after onSuccess joins the channel just created.
                    ChatManager.getInstance().createChannel(mChatChannelId, mChatChannelId, Channel.ChannelType.PUBLIC, new ChatManager.ResultCallback<Channel>() {
                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            showChatIconOnFab();
                        }

                        @Override
                        public void onSuccess(Channel channel) {
                            // Recursive retry of the join; if joining keeps failing, each round
                            // tries to create the channel again.
                            connectAndUpdateChatStatus();
                        }
                    });
                } else {
                    showChatIconOnFab();
                }
            }

            // The FAB icon replaces the spinner only after the join, so the chat button shows
            // loading until the channel is usable.
            @Override
            public void onJoined(Channel channel) {
                mChannel = channel;
                updateUnconsumedMessages(mChannel);
                showChatIconOnFab();
                // When opened from messages, the loading overlay shown by loadChat is removed and
                // the chat opens at once, without a tap.
                if (mConnectToChatNow) {
                    mChatLoadingContainer.setVisibility(View.GONE);
                    mConnectToChatNow = false;
                    EventNavigator.openChat(UnitHomeEventActivity.this, mRealmMachine.getUnitId());
                }
            }

            @Override
            public void onMemberAdded(Member member) {
            }

            @Override
            public void onMemberDeleted(Member member) {
            }

            @Override
            public void onMemberUpdated(Member member, Member.UpdateReason updateReason) {
            }

            // Adding, removing or editing a message all change the unconsumed count, so each one
            // re-asks the channel for the total.
            @Override
            public void onMessageAdded(BaseMessage baseMessage) {
                if (mChannel != null) {
                    updateUnconsumedMessages(mChannel);
                }
            }

            @Override
            public void onMessageDeleted(BaseMessage baseMessage) {
                if (mChannel != null) {
                    updateUnconsumedMessages(mChannel);
                }
            }

            @Override
            public void onMessageUpdated(BaseMessage baseMessage, Message.UpdateReason updateReason) {
                if (mChannel != null) {
                    updateUnconsumedMessages(mChannel);
                }
            }

            @Override
            public void onSynchronizationChanged(Channel channel) {
            }

            @Override
            public void onTypingEnded(Member member) {
            }

            @Override
            public void onTypingStarted(Member member) {
            }
        });
    }

    /**
     * Connects the chat client with the session token and identity and wraps the callback in an
     * emitter, so AsyncLoadHelper delivers the result to onNext or onError.
     */
    private void connectToChat() {
        AsyncLoadHelper.loadFromEmitter("connectToChat",
                emitter -> ChatManager.getInstance().connectWithClientListener(UserSession.getChatToken(), UserSession.getChatIdentity(),
                        new ChatManager.ChatClientCallback() {
                            @Override
                            public void onClientReady(ChatClient chatClient) {
                                try {
                                    // onComplete follows the one client, so the load emits a
                                    // single value; an exception at that point goes to onError.
                                    emitter.onNext(chatClient);
                                    emitter.onComplete();
                                } catch (Exception ex) {
                                    emitter.onError(ex);
                                }
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                emitter.onError(new Exception(errorInfo.getMessage()));
                            }
                        }),
                new AsyncLoadHelper.AsyncLoadCallback<ChatClient>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // Any connect failure hides the whole chat button rather than leaving the
                        // spinner showing.
                        mFloatingActionButtonContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ChatClient chatClient) {
                        // The FAB opens the chat only after the client is ready; before that it
                        // has no click listener of its own.
                        mFloatingActionButton.setOnClickListener(v -> {
                            AnalyticsTracker.trackSimpleAction(AnalyticsScreen.MachineHome, AnalyticsEvent.ChatClicked);
                            EventNavigator.openChat(UnitHomeEventActivity.this, mRealmMachine.getUnitId());
                        });

                        // Joining the channel needs a connected client, so it starts here and not
                        // in loadChat.
                        connectAndUpdateChatStatus();
                    }
                });
    }

    /**
     * Shows the chat button and starts the connection only when the eventLogChatOverall flag is
     * on; otherwise it hides the button.
     */
    private void loadChat() {
        if (FeatureFlags.getBoolean(FeatureFlags.FeatureFlagKeys.eventLogChatOverall)) {
            showChatFloatingButton(true);
            // TextUtils.isEmpty covers both null and "", so a missing extra never triggers the
            // immediate open.
            if (!TextUtils.isEmpty(mTriggeredFrom) && mTriggeredFrom.equals("messages")) {
                mConnectToChatNow = true;
                mChatLoadingContainer.setVisibility(View.VISIBLE);
                // An empty listener makes the overlay take the taps, so views beneath cannot be
                // pressed while the chat opens.
                mChatLoadingContainer.setOnClickListener(view -> {
                    //Just so the click doesn't propagate
                });
            }

            // An empty listener on the spinner lets taps during loading stop there instead of
            // reaching the FAB.
            mChatFabSpinner.setOnClickListener(view -> {
                //Just so the click doesn't propagate
            });
            connectToChat();
            // Right after connectToChat, mChannel is usually still null and this call does
            // nothing; it updates the badge when a channel from an earlier connect exists.
            updateUnconsumedMessages(mChannel);
            mChatLoaded = true;
        } else {
            showChatFloatingButton(false);
        }
    }

    /**
     * Runs on each onStart; on success it builds the toolbar and channel id, and on failure it
     * leaves the screen.
     */
    private void loadMachine() {
        // Realm lookup of the first machine whose unitId field equals mUnitId, run on a background
        // thread by AsyncLoadHelper.
        AsyncLoadHelper.loadFromCallable("loadMachine", () -> RealmProvider.findFirst(RealmMachine.class, "unitId", mUnitId), new AsyncLoadHelper.AsyncLoadCallback<RealmMachine>() {
            @Override
            public void onError(Throwable throwable) {
                onBackPressed();
            }

            @Override
            public void onNext(RealmMachine realmMachine) {
                mRealmMachine = realmMachine;
                setupUnitHomeToolbar();
                // Channel id is the account id, an underscore and the machine id, e.g. account 12
                // and machine 345 give "12_345".
                mChatChannelId = String.valueOf(UserSession.getAccountId()).concat("_").concat(String.valueOf(mRealmMachine.getMachineId()));
                // The poller starts 110 ms after the machine loads; since onStop stops it, each
                // onStart restarts it through here.
                AsyncLoadHelper.runDelayed(110, () -> mPoller.start());
            }
        });
    }

    /**
     * Builds the three fragments from the loaded machine; their order must match the tab order set
     * in setupViewPager.
     */
    private void populateViewpager() {
        mViewPagerInitialized = true;
        mUnitHomeEventFragment = UnitEventsFragment.newInstance(mUnitId, mRealmMachine.getMachineId(), mRealmMachine.getLinkImage());
        mUnitHomeLiveFragment = LiveFragment.newInstance(mUnitId, mRealmMachine.getMachineId(), mTriggeredFrom);
        mUnitHomeEventHistoryFragment = EventHistoryFragment.newInstance(mRealmMachine.getMachineId());
        // The anonymous subclass fills the list in its initializer: events at 0, live at 1,
        // history at 2.
        List<BaseChatFragment> fragments = new ArrayList<BaseChatFragment>() {{
            add(mUnitHomeEventFragment);
            add(mUnitHomeLiveFragment);
            add(mUnitHomeEventHistoryFragment);
        }};
        // An offscreen limit of 3 keeps all pages alive, so the fragment fields stay attached and
        // can take data updates from any tab.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setAdapter(new CalbenexFragmentAdapter<>(getSupportFragmentManager(), fragments));
    }

    /**
     * Puts the machine name and formatted subtitle in the toolbar, then adds the favorite switch,
     * whose state comes from the follow API.
     */
    private void setupUnitHomeToolbar() {
        setupToolbar(mRealmMachine.getName(), DisplayFormatter.formatMachineSubtitle(mRealmMachine));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mToolbarContent = inflater.inflate(R.layout.activity_unit_home_toolbar_content, getToolbarView(), false);
        mToggleFavoriteBackground = mToolbarContent.findViewById(R.id.favoriteContainer);
        mToggleFavorite = mToolbarContent.findViewById(R.id.toggleFavorite);

        // The switch is made visible only after this call returns, so the user cannot tap it
        // before the current follow state is known.
        FollowApiClient.getInstance().getFollowedUnit(mRealmMachine.getUnitId(), new Callback<GetFollowedUnitsResponse.FollowElement>() {
            @Override
            public void onFailure(Call<GetFollowedUnitsResponse.FollowElement> call, Throwable t) {
                Timber.e(t);
                mShouldReactToSwitchEvents = true;
                showFavoriteButton();
            }

            @Override
            public void onResponse(Call<GetFollowedUnitsResponse.FollowElement> call, Response<GetFollowedUnitsResponse.FollowElement> response) {
                if (response.isSuccessful()) {
                    // Followed means a response body with a non-null unitId; toggleFavorite also
                    // turns the switch listener back on.
                    toggleFavorite(response.body() != null && response.body().getUnitId() != null);
                } else {
                    // On an unsuccessful response the switch is still enabled, with mIsFollowed
                    // left at false.
                    mShouldReactToSwitchEvents = true;
                }
                showFavoriteButton();
            }

            void showFavoriteButton() {
                mToggleFavoriteBackground.setVisibility(View.VISIBLE);
            }
        });


        // Taps send a remove or add request based on mIsFollowed, and the switch changes only
        // through toggleFavorite when the response arrives.
        mToggleFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // False during toggleFavorite and before the follow state is known, so switch
                // changes made in code do not call the API.
                if (mShouldReactToSwitchEvents) {
                    AnalyticsTracker.trackSimpleAction(AnalyticsScreen.MachineHome, AnalyticsEvent.MachineHomeToggleFavoriteClicked);
                    String unitIdField = String.valueOf(mRealmMachine.getUnitId());
                    if (mIsFollowed) {
                        FollowApiClient.getInstance().removeFollowedUnit(unitIdField, new Callback<FollowUnitsResponse>() {
                            @Override
                            public void onFailure(Call<FollowUnitsResponse> call, Throwable t) {
                                Snackbar.make(mViewPager, t.getMessage(), Snackbar.LENGTH_LONG).show();
                                Timber.e(t);
                                // On network failure the snackbar shows the error message and the
                                // switch goes back to its earlier state.
                                toggleFavorite(mIsFollowed);
                            }

                            @Override
                            public void onResponse(Call<FollowUnitsResponse> call, Response<FollowUnitsResponse> response) {
                                // The server list must confirm this unit changed; only then is the
                                // new state kept and a refresh broadcast sent.
                                if (response.isSuccessful() && FollowUnitsResponse.validateUnitChangeSuccess(unitIdField, response.body().getList())) {
                                    toggleFavorite(false);
                                    RefreshBroadcaster.sendRefresh(4);
                                } else {
                                    toggleFavorite(mIsFollowed);
                                }
                            }
                        });
                    } else {
                        FollowApiClient.getInstance().addFollowedUnit(unitIdField, new Callback<FollowUnitsResponse>() {
                            @Override
                            public void onFailure(Call<FollowUnitsResponse> call, Throwable t) {
                                Snackbar.make(mViewPager, t.getMessage(), Snackbar.LENGTH_LONG).show();
                                Timber.e(t);
                                toggleFavorite(mIsFollowed);
                            }

                            @Override
                            public void onResponse(Call<FollowUnitsResponse> call, Response<FollowUnitsResponse> response) {
                                if (response.isSuccessful() && FollowUnitsResponse.validateUnitChangeSuccess(unitIdField, response.body().getList())) {
                                    toggleFavorite(true);
                                    DialogHelper.showAlertWithButton(UnitHomeEventActivity.this,
                                            LocalizedStrings.getInstance().getString(R.string.machine_home_toolbar_add_favorite_title),
                                            LocalizedStrings.getInstance().getString(R.string.machine_home_toolbar_add_favorite_message),
                                            getString(R.string.general_ok));
                                    RefreshBroadcaster.sendRefresh(4);
                                } else {
                                    toggleFavorite(mIsFollowed);
                                }
                            }
                        });
                    }
                }
            }
        });
        setToolbarContent(mToolbarContent);
    }

    /**
     * Sets switch, state and background together; the guard is lowered around setChecked so the
     * change listener ignores it.
     */
    private synchronized void toggleFavorite(boolean isFollowed) {
        // setChecked fires onCheckedChanged at once, so without this line every revert would send
        // another follow request.
        mShouldReactToSwitchEvents = false;
        mToggleFavorite.setChecked(isFollowed);
        mIsFollowed = isFollowed;
        // Re-enabled here, so after the first toggleFavorite the switch reacts to taps even if it
        // was never enabled before.
        mShouldReactToSwitchEvents = true;
        mToggleFavoriteBackground.setBackground(
                ContextCompat.getDrawable(this, isFollowed ?
                        R.drawable.rounded_corners_follow_switch_on : R.drawable.rounded_corners_follow_switch));
    }

    /**
     * Tabs switch pages only through the button bar; each button index is the page index and fires
     * its own analytics event.
     */
    private void setupViewPager() {
        mViewPager = findViewById(R.id.viewpager);
        // Swiping is off, so a page cannot change without the analytics call in the button
        // callback.
        mViewPager.setPagingEnabled(false);
        CalbenexButtonBar buttonBar = findViewById(R.id.buttonBar);

        buttonBar.setButtons(new String[]{
                LocalizedStrings.getInstance().getString(R.string.machine_home_tabs_events_),
                LocalizedStrings.getInstance().getString(R.string.machine_home_tabs_live),
                LocalizedStrings.getInstance().getString(R.string.machine_home_tabs_history)
        }, id -> {
            switch (id) {
                case 0:
                    AnalyticsTracker.trackSimpleAction(AnalyticsScreen.MachineHome, AnalyticsEvent.MachineHomeEventsClicked);
                    break;
                case 1:
                    AnalyticsTracker.trackSimpleAction(AnalyticsScreen.MachineHome, AnalyticsEvent.MachineHomeLiveClicked);

                    break;
                case 2:
                    AnalyticsTracker.trackSimpleAction(AnalyticsScreen.MachineHome, AnalyticsEvent.MachineHomeHistoryClicked);

                    break;
                default:
                    break;
            }
            // An index outside 0 to 2 sends no event but is still passed to setCurrentItem.
            mViewPager.setCurrentItem(id);
        });
    }

    /**
     * Asks the channel for its unconsumed count, then sets the FAB badge and logs the count as an
     * analytics data-loaded event.
     */
    private void updateUnconsumedMessages(Channel channel) {
        if (channel != null) {
            channel.getUnconsumedMessagesCount(new CallbackListener<Long>() {
                @Override
                public void onSuccess(final Long amount) {
                    // The callback can come after the activity is destroyed, and then neither the
                    // view nor analytics is touched.
                    if (!isDestroyed()) {
                        TextView unreadCount = mFloatingActionButtonContainer.findViewById(R.id.floatingActionButton_unread_count);
                        if (unreadCount != null) {
                            unreadCount.setText(String.valueOf(amount));
                            // The badge text is set even for zero, but the badge is shown only
                            // when the count is above 0.
                            unreadCount.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
                        }
                        AnalyticsTracker.trackAction(AnalyticsScreen.MachineHome, AnalyticsEvent.DataLoaded,
                                new HashMap<AnalyticsKey, String>() {
                                    {
                                        put(AnalyticsKey.TU_DATA_LOADED_TYPE, DataLoadedType.UnreadChatItems.getValue());
                                        put(AnalyticsKey.TU_DATA_LOADED_VALUE, String.valueOf(amount));
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Changes visibility, with the popup animation, only when the container is in the opposite
     * state (GONE before showing, VISIBLE before hiding); INVISIBLE is left as it is.
     */
    private void showChatFloatingButton(boolean status) {
        if (mFloatingActionButtonContainer.getVisibility() == (status ? View.GONE : View.VISIBLE)) {
            Animation popupAnim = AnimationUtils.loadAnimation(this, status ? R.anim.popup_show : R.anim.popup_hide);

            mFloatingActionButtonContainer.setAnimation(popupAnim);
            mFloatingActionButtonContainer.setVisibility(status ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Swaps the chat icon for the spinner, as when the connection drops.
     */
    private void showChatFabSpinner() {
        mChatBubbleIcon.setVisibility(View.GONE);
        mChatFabSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the spinner back for the chat icon once the join succeeds or fails.
     */
    private void showChatIconOnFab() {
        mChatFabSpinner.setVisibility(View.GONE);
        mFloatingActionButtonContainer.findViewById(R.id.chatBubbleIcon).setVisibility(View.VISIBLE);
    }

    /**
     * When returning from the location settings request, the live fragment re-reads the device
     * location if it exists yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LiveFragment.LOCATION_SETTINGS_REQUEST) {
            if (mUnitHomeLiveFragment != null) {
                mUnitHomeLiveFragment.updateDeviceLocation();
            }
        }
    }

    /**
     * Every exit through this method plays the slide-left and slide-right transition, including
     * exits on missing extras and failed machine loads.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Regaining a connection runs the full client connect again, which ends in a channel join;
     * losing it shows the FAB spinner.
     */
    @Override
    protected void onConnectionChanged(boolean hasInternetConnection) {
        super.onConnectionChanged(hasInternetConnection);
        if (hasInternetConnection) {
            connectToChat();
        } else {
            showChatFabSpinner();
        }
    }

    /**
     * Sends location sync results and sync type 1 to the live fragment, which is null until the
     * pager is filled.
     */
    @Override
    protected void onDataSyncChanged(int dataSyncType) {
        if (dataSyncType == SyncService.LOCATIONS_SYNCED) {
            if (mUnitHomeLiveFragment != null) {
                mUnitHomeLiveFragment.onLocationsSynced();
            }
        } else if (dataSyncType == 1) {
            if (mUnitHomeLiveFragment != null) {
                mUnitHomeLiveFragment.updateDeviceLocation();
            }
        }
    }

    /**
     * Keeps the last live unit so openDirection can use its location.
     */
    public void onLoadLiveData(LiveUnitsResponse.LiveUnit liveUnit) {
        mLiveUnit = liveUnit;
    }

    /**
     * Sends two requests at once; unit details go to both the live and the events fragment, and
     * live details go to the live fragment and mLiveUnit.
     */
    @Override
    public void onLoadUnitData() {
        ServiceHandler.loadUnitDetails(mUnitId, new ServiceHandler.OnResponseListener<GetUnitResponse>() {
            @Override
            public void onError(Throwable t) {
                if (mUnitHomeLiveFragment != null) {
                    mUnitHomeLiveFragment.onUnitDataError();
                }
            }

            @Override
            public void onSuccess(GetUnitResponse response) {
                if (mUnitHomeLiveFragment != null) {
                    // With the machineUtilizationV1 flag on, the live fragment gets the
                    // utilization variant of the unit update.
                    if (!FeatureFlags.getBoolean(FeatureFlags.FeatureFlagKeys.machineUtilizationV1)) {
                        mUnitHomeLiveFragment.updateUnitData(response);
                    } else {
                        mUnitHomeLiveFragment.updateUnitDataWithUtilization(response);
                    }
                }
                if (mUnitHomeEventFragment != null) {
                    mUnitHomeEventFragment.updateUnitData(response);
                }
            }
        });

        // A failure here is only logged, so the live fragment keeps the last live unit it had.
        ServiceHandler.loadLiveUnitDetails(mUnitId, new ServiceHandler.OnResponseListener<LiveUnitsResponse.LiveUnit>() {
            @Override
            public void onError(Throwable t) {
                Timber.d("onLiveUnitDataLoaded.onError");
            }

            @Override
            public void onSuccess(LiveUnitsResponse.LiveUnit liveUnit) {
                onLoadLiveData(liveUnit);
                if (mUnitHomeLiveFragment != null) {
                    mUnitHomeLiveFragment.updateLiveUnit(liveUnit);
                }
            }
        });
    }

    /**
     * Slides the top container up by its own height, e.g. a 200 px container moves from y 0 to
     * -200, and hides the chat button while the map is open.
     */
    @Override
    public void onMapOpen() {
        // getHeight is read at call time, so it is only right once the container has been laid
        // out.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mTopContainer, "y",
                0, -mTopContainer.getHeight());
        animation.setDuration(ANIM_DURATION);
        animation.start();
        mFloatingActionButtonContainer.setVisibility(View.GONE);
    }

    /**
     * Runs the open slide in reverse and shows the chat button again.
     */
    @Override
    public void onMapClose() {
        ObjectAnimator animation = ObjectAnimator.ofFloat(mTopContainer, "y",
                -mTopContainer.getHeight(), 0);
        animation.setDuration(ANIM_DURATION);
        animation.start();
        mFloatingActionButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returning to this screen, e.g. from the chat, updates the badge when chat was loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mChatLoaded) {
            updateUnconsumedMessages(mChannel);
        }
    }

    /**
     * The machine is reloaded on every start, which also restarts the poller that onStop stopped.
     */
    @Override
    public void onStart() {
        super.onStart();

        loadMachine();
    }

    /**
     * Stopping the poller ends the 30-second refresh while the screen is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        mPoller.stop();
    }

    /**
     * Opens directions only when the live location and the machine are both loaded; otherwise it
     * does nothing.
     */
    public void openDirection() {
        if (mLiveUnit != null && mLiveUnit.getLocation() != null && mRealmMachine != null) {
            EventNavigator.openDirections(this, mLiveUnit.getLocation().getLatitude(), mLiveUnit.getLocation().getLongitude(), mRealmMachine.getName());
        }
    }

    /**
     * Builds analytics properties each time: the unit id always, and the machine id once the
     * machine has loaded.
     */
    @Override
    protected ScreenName getScreenName() {
        setEventProperties(new HashMap<AnalyticsKey, String>() {{
            put(AnalyticsKey.TU_UNITID, String.valueOf(mUnitId));
        }});

        if (mRealmMachine != null) {
            getEventProperties().put(AnalyticsKey.TU_MACHINEID, String.valueOf(mRealmMachine.getMachineId()));
        }

        return ScreenName.MachineHome;
    }
}
