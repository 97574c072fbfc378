/*
 * Keeps one shared chat client for the app and wraps the chat SDK's callbacks in simpler listener
 * interfaces. A connect method stores the `calbenexToken` and friendly name, fetches a chat access
 * token from `EventLogClient`, and then `createClient` builds the `ChatClient` and forwards its
 * client-level events to the stored `clientListener` and `channelListener`. Channel and message
 * methods work on that client and turn SDK `Message` objects into `BaseMessage` objects through
 * `toBaseMessage`. Credentials, the client, the listeners and per-callback channel listeners all
 * live in the singleton's fields. A connect call must finish before `createChannel`, `getChannel`,
 * `getAndJoinChannel` or `getMyUser`, since they use `chatClient` with no null check; `shutdown`
 * resets the client and credentials.
 */
package com.calbenex.trackunitgo.helpers;

import com.google.gson.Gson;
import com.calbenex.trackunitgo.services.EventLogClient;
import com.calbenex.trackunitgo.services.chat.models.BaseMessage;
import com.calbenex.trackunitgo.services.request.TwilioTokenRequest;
import com.calbenex.trackunitgo.services.response.TwilioTokenResponse;
import com.calbenex.trackunitgo.utils.CalbenexGoApplication;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ChatClientListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Message;
import com.twilio.chat.StatusListener;
import com.twilio.chat.User;
import com.twilio.chat.UserDescriptor;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helper class for Chat usage.
 */
public class ChatManager {

    /**
     * Created lazily by getInstance, so every caller shares the same client, credentials and
     * listeners.
     */
    private static ChatManager instance;
    /**
     * Null until ChatClient.create succeeds, and null again after shutdown; createClient reuses it
     * when it is set, and isConnected reads it.
     */
    private ChatClient chatClient;
    private String identity;
    /**
     * Kept together with friendlyName so later connect calls that pass null can reuse the values
     * from an earlier call; shutdown clears both.
     */
    private String calbenexToken;
    private String friendlyName;
    /**
     * Set from the token response and again when the client is created with that token.
     */
    private String twilioToken;
    /**
     * Told when the client is ready or when creation or the credential check fails; a connect call
     * replaces it only when given a non-null listener.
     */
    private ChatClientCallback clientListener;
    /**
     * Receives the client-level events forwarded by the ChatClientListener in createClient; only
     * connectWithEventListener sets it.
     */
    private ChatEventListener channelListener;
    /**
     * Maps a channel SID to the last index that setLastReadMessageWithCallback had confirmed by
     * the server.
     */
    private HashMap<String, Long> lastReadIndexes = new HashMap<>();
    /**
     * The ChannelListener last registered for each callback, so removeChannelListeners can take it
     * off again.
     */
    private HashMap<ChannelEventCallback, ChannelListener> channelListeners = new HashMap<>();


    /**
     * Generic success-or-error callback used by the channel, message and user lookups.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(ErrorInfo info);
    }

    /**
     * Used by getAuthorDescriptor; it gets an ErrorInfo built locally when the message author is
     * not a channel member.
     */
    public interface MemberUserCallback {
        void onSuccess(UserDescriptor result);

        void onError(ErrorInfo info);
    }

    /**
     * onFailure gets null rather than a Throwable when the server answers with an unsuccessful
     * response.
     */
    public interface AccessTokenCallback {
        void onFailure(Throwable t);

        void onTokenReceived(String identity, String token);
    }

    public interface ChatClientCallback {
        void onClientReady(ChatClient client);

        void onError(ErrorInfo info);
    }

    /**
     * connectWithEventListener stores one of these as both clientListener and channelListener, so
     * it can get onClientReady twice: once right after creation and once when synchronization
     * completes.
     */
    public interface ChatEventListener extends ChatClientCallback {
        void onChannelAdded(Channel channel);

        void onChannelDeleted(Channel channel);

        void onChannelJoined(Channel channel);

        void onConnectionStateChange(ChatClient.ConnectionState state);
    }
        /**
         * Gets channel events with messages already wrapped as BaseMessage; addChannelListeners
         * calls onJoined before the channel listener is attached.
         */
        public interface ChannelEventCallback {
        public void onMessageAdded(BaseMessage<?> message);

        public void onMessageUpdated(BaseMessage<?> message, Message.UpdateReason reason);

        public void onMessageDeleted(BaseMessage<?> message);

        public void onMemberAdded(Member member);

        public void onMemberUpdated(Member member, Member.UpdateReason reason);

        public void onMemberDeleted(Member member);

        public void onTypingStarted(Member member);

        public void onTypingEnded(Member member);

        public void onSynchronizationChanged(Channel channel);

        public void onJoined(Channel channel);

        public void onError(ErrorInfo errorInfo);

    }

    /**
     * Media messages get the type "twilio_media". Otherwise the body is parsed as JSON into a
     * BaseMessage. An invalid body such as plain hello makes Gson throw, and an empty or null body
     * makes fromJson return null, so setMessage throws a NullPointerException. Both cases fall
     * into the catch and give a "text" message. Every path attaches the raw Message.
     */
    private static synchronized BaseMessage toBaseMessage(Message message) {
        if (message.hasMedia()) {
            BaseMessage baseMessage = new BaseMessage();
            baseMessage.setMessage(message);
            baseMessage.setType("twilio_media");
            return baseMessage;
        }
        Gson gson = new Gson();
        try {
            BaseMessage baseMessage = gson.fromJson(message.getMessageBody(), BaseMessage.class);
            baseMessage.setMessage(message);
            return baseMessage;
        } catch (Exception e) {
            // if there's a parse error, fallback on a generic string message type
            BaseMessage baseMessage = new BaseMessage();
            baseMessage.setMessage(message);
            baseMessage.setType("text");
            return baseMessage;
        }
    }

    /**
     * Converts each message in order; an empty list gives an empty list.
     */
    private static List<BaseMessage> toBaseMessages(List<Message> messages) {
        List<BaseMessage> baseMessages = new ArrayList<>();
        for (Message message : messages) {
            baseMessages.add(toBaseMessage(message));
        }
        return baseMessages;
    }

    /**
     * When a client already exists, it is reported ready again and the token argument is ignored,
     * so one process never holds two clients.
     */
    private void createClient(String token) {
        if (chatClient != null) {
            if (clientListener != null) {
                clientListener.onClientReady(chatClient);
            }
            return;
        }
        // Default client properties are used; nothing is customized on the builder.
        ChatClient.Properties.Builder builder = new ChatClient.Properties.Builder();
        ChatClient.Properties props = builder.createProperties();

        // Creation is asynchronous; the fields are set only inside onSuccess, so callers learn of
        // the client only through the listeners.
        ChatClient.create(CalbenexGoApplication.getInstance().getApplicationContext(), token, props,
                new CallbackListener<ChatClient>() {
                    @Override
                    public void onSuccess(final ChatClient authchatClient) {
                        Timber.d("ChatClient.create.onSuccess: %s", authchatClient.getMyIdentity());
                        // Stored before the listeners are told, so a listener that calls
                        // isConnected or another method from onClientReady sees the new client.
                        chatClient = authchatClient;
                        twilioToken = token;
                        if (clientListener != null) {
                            clientListener.onClientReady(chatClient);
                        }
                        // The event listener is attached after clientListener.onClientReady
                        // returns, so events are routed only from this point on.
                        authchatClient.setListener(new ChatClientListener() {
                            @Override
                            public void onChannelAdded(final Channel channel) {
                                Timber.d("ChatClientListener.onChannelAdded:" + channel.getSid() +
                                        " " + channel.getUniqueName());
                                if (channelListener != null) {
                                    channelListener.onChannelAdded(channel);
                                }
                            }

                            @Override
                            public void onChannelUpdated(
                                    final Channel channel,
                                    final Channel.UpdateReason updateReason) {
                                Timber.d("ChatClientListener.onChannelUpdated: " + channel.getSid() +
                                        " " + channel.getUniqueName());
                            }

                            @Override
                            public void onChannelDeleted(final Channel channel) {
                                Timber.d("ChatClientListener.onChannelDeleted: " + channel.getSid() +
                                        " " + channel.getUniqueName());
                                if (channelListener != null) {
                                    channelListener.onChannelDeleted(channel);
                                }
                            }

                            @Override
                            public void onChannelSynchronizationChange(final Channel channel) {
                                Timber.d("ChatClientListener.onChannelSynchronizationChange: " + channel.getSid() +
                                        " " + channel.getUniqueName());
                            }

                            // Client errors go only to channelListener; a listener set through
                            // connectWithClientListener alone does not see them.
                            @Override
                            public void onError(final ErrorInfo errorInfo) {
                                Timber.d("ChatClientListener.onError: %s", errorInfo.getMessage());
                                if (channelListener != null) {
                                    channelListener.onError(errorInfo);
                                }
                            }

                            @Override
                            public void onClientSynchronization(
                                    final ChatClient.SynchronizationStatus synchronizationStatus) {
                                Timber.d("ChatClientListener.onClientSynchronization: %s", synchronizationStatus.name());
                                // COMPLETED tells channelListener the client is ready. FAILED
                                // sends onError(null), so a ChatEventListener must accept a null
                                // ErrorInfo.
                                if (synchronizationStatus == ChatClient.SynchronizationStatus.COMPLETED) {
                                    chatClient = authchatClient;
                                    if (channelListener != null) {
                                        channelListener.onClientReady(chatClient);
                                    }
                                } else if (synchronizationStatus == ChatClient.SynchronizationStatus.FAILED) {
                                    if (channelListener != null) {
                                        channelListener.onError(null);
                                    }
                                }
                            }

                            @Override
                            public void onConnectionStateChange(
                                    final ChatClient.ConnectionState connectionState) {
                                Timber.d("ChatClientListener.onConnectionStateChange: %s", connectionState.name());
                                if (channelListener != null) {
                                    channelListener.onConnectionStateChange(connectionState);
                                }
                            }

                            @Override
                            public void onUserUpdated(
                                    final User user, final User.UpdateReason updateReason) {
                                Timber.d("ChatClientListener.onUserUpdated: %s", user.getIdentity());
                            }

                            @Override
                            public void onUserSubscribed(final User user) {
                                Timber.d("ChatClientListener.onUserSubscribed: %s", user.getIdentity());
                            }

                            @Override
                            public void onUserUnsubscribed(final User user) {
                                Timber.d("ChatClientListener.onUserUnsubscribed: %s", user.getIdentity());
                            }

                            // Push-style notifications are only logged; message delivery to
                            // screens goes through the channel listeners that addChannelListeners
                            // attaches.
                            @Override
                            public void onNewMessageNotification(
                                    final String channelSid, final String messageSid, final long messageIndex) {
                                Timber.d("ChatClientListener.onNewMessageNotification: " + channelSid + " " + messageSid);
                            }

                            @Override
                            public void onAddedToChannelNotification(String channelSid) {

                            }

                            @Override
                            public void onInvitedToChannelNotification(String channelSid) {

                            }

                            @Override
                            public void onRemovedFromChannelNotification(String channelSid) {

                            }

                            @Override
                            public void onNotificationSubscribed() {
                                Timber.d("ChatClientListener.onNotificationSubscribed");
                            }

                            @Override
                            public void onNotificationFailed(final ErrorInfo errorInfo) {
                                Timber.d("ChatClientListener.onNotificationFailed: %s", errorInfo.getMessage());
                            }

                            @Override
                            public void onTokenAboutToExpire() {

                            }

                            @Override
                            public void onTokenExpired() {

                            }

                            @Override
                            public void onChannelInvited(final Channel channel) {
                                Timber.d("ChatClientListener.onChannelInvited: " + channel.getSid() +
                                        " " + channel.getUniqueName());
                            }

                            @Override
                            public void onChannelJoined(final Channel channel) {
                                Timber.d("ChatClientListener.onChannelJoined: " + channel.getSid() +
                                        " " + channel.getUniqueName());
                                if (channelListener != null) {
                                    channelListener.onChannelJoined(channel);
                                }
                            }
                        });
                    }

                    // Both listeners are told; when they are the same ChatEventListener, it gets
                    // onError twice for one failure.
                    @Override
                    public void onError(final ErrorInfo errorInfo) {
                        Timber.d("createClient.onError: %s", errorInfo.getMessage());
                        if (clientListener != null) {
                            clientListener.onError(errorInfo);
                        }
                        if (channelListener != null) {
                            channelListener.onError(errorInfo);
                        }
                    }
                }
        );
    }

    /**
     * Synchronized on the class, and it checks again, so two threads that pass the unlocked check
     * in getInstance still create only one instance.
     */
    private synchronized static void createInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
    }

    /**
     * Has no callback, so a failed token fetch on the connect paths is only logged and the connect
     * listeners are not told.
     */
    private void fetchTwilioToken(String calbenexToken, final String friendlyName) {
        fetchTwilioTokenWithCallback(calbenexToken, friendlyName, null);
    }

    /**
     * Sends the friendly name in the request to EventLogClient, which is built for calbenexToken.
     * On a successful response it stores identity and token, starts createClient, and only then
     * calls the callback. The client is still being created asynchronously when onTokenReceived
     * runs.
     */
    private void fetchTwilioTokenWithCallback(String calbenexToken, final String friendlyName, final AccessTokenCallback callback) {
        Timber.d("getAccessToken(" + friendlyName + ",***)");
        EventLogClient.getInstance(calbenexToken).getTwilioToken(new TwilioTokenRequest(friendlyName), new Callback<TwilioTokenResponse>() {
            @Override
            public void onFailure(Call<TwilioTokenResponse> call, Throwable t) {
                Timber.d("getAccessToken.onFailure: %s", t.getMessage());
                if (callback != null) {
                    callback.onFailure(t);
                }
            }

            @Override
            public void onResponse(Call<TwilioTokenResponse> call, Response<TwilioTokenResponse> response) {
                if (response.isSuccessful()) {
                    // The body of a successful response is read with no null check.
                    identity = response.body().getIdentity();
                    twilioToken = response.body().getToken();
                    createClient(twilioToken);
                    Timber.d("getAccessToken.onResponse.isSuccessful: %s", identity);
                    if (callback != null) {
                        callback.onTokenReceived(identity, twilioToken);
                    }
                } else {
                    Timber.d("getAccessToken.onResponse.isUnsuccessful: %s", response.message());
                    if (callback != null) {
                        // There is no Throwable for an HTTP-level failure, so null is passed;
                        // response.message() is only logged.
                        callback.onFailure(null);
                    }
                }
            }
        });
    }

    /**
     * Checks without a lock first; createInstance repeats the check under the class lock.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Null until a token response has arrived, and null again after shutdown.
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Needs a created client; it throws if called before connecting or after shutdown.
     */
    public User getMyUser() {
        return chatClient.getUsers().getMyUser();
    }

    /**
     * The identity must belong to a member of the channel; the member lookup result is used with
     * no null check, unlike getAuthorDescriptor.
     */
    public void getMemberUser(Channel channel, String identity, final ResultCallback<UserDescriptor> callback) {
        Member member = channel.getMembers().getMember(identity);
        member.getUserDescriptor(new CallbackListener<UserDescriptor>() {
            @Override
            public void onSuccess(UserDescriptor userDescriptor) {
                Timber.d("getUser.onSuccess: %s", userDescriptor.getIdentity());
                callback.onSuccess(userDescriptor);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                Timber.d("getUser.onError: %s", errorInfo.getMessage());
                callback.onError(errorInfo);
            }
        });
    }

    /**
     * Looks up the author's member record in the message's own channel. If there is no such
     * member, it calls onError at once with an ErrorInfo of code 500 and starts no asynchronous
     * call.
     */
    public void getAuthorDescriptor(Message message, final MemberUserCallback callback) {
        Channel channel = message.getChannel();
        Member member = channel.getMembers().getMember(message.getAuthor());
        if (member != null) {
            member.getUserDescriptor(new CallbackListener<UserDescriptor>() {
                @Override
                public void onSuccess(UserDescriptor userDescriptor) {
                    callback.onSuccess(userDescriptor);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    callback.onError(errorInfo);
                }
            });
        } else {
            callback.onError(new ErrorInfo(500, "no member found"));
        }
    }

    /**
     * Only the CONNECTED state counts. If a client exists in any other state, connect fetches a
     * fresh token, and createClient then reports the existing client as ready again.
     */
    public boolean isConnected() {
        return chatClient != null && chatClient.getConnectionState() == ChatClient.ConnectionState.CONNECTED;
    }

    /**
     * On success, or on the error code handled below, the channel listeners are attached; any
     * other join error goes to callback.onError and no listener is added.
     */
    public void joinChannel(final Channel channel, final ChannelEventCallback callback) {
        Timber.d("joinChannel: %s", channel.getUniqueName());
        channel.join(new StatusListener() {
            @Override
            public void onSuccess() {
                Timber.d("joinChannel.onSuccess: %s", channel.getUniqueName());
                addChannelListeners(channel, callback);
            }

            @Override
            public void onError(final ErrorInfo errorInfo) {
                Timber.d("joinChannel.onError: %s", errorInfo.getMessage());
                // This error code is handled the same way as a successful join.
                if (errorInfo.getCode() == 50404) {
                    // channel already joined
                    addChannelListeners(channel, callback);
                } else {
                    callback.onError(errorInfo);
                }
            }
        });
    }

    /**
     * Tells the callback it has joined, then attaches a listener that wraps each message through
     * toBaseMessage. The map keeps one listener per callback, so a second call with the same
     * callback overwrites the stored entry; only the newest listener can then be taken off by
     * removeChannelListeners.
     */
    public void addChannelListeners(final Channel channel, final ChannelEventCallback callback) {
        Timber.d("joinChannel.onSuccess: %s", channel.getUniqueName());
        callback.onJoined(channel);
        ChannelListener listener = new ChannelListener() {
            @Override
            public void onMessageAdded(final Message message) {
                Timber.d("OnChannelListener.onMessageAdded: %s", message.getDateCreated());
                callback.onMessageAdded(toBaseMessage(message));
            }

            @Override
            public void onMessageUpdated(
                    final Message message, final Message.UpdateReason updateReason) {
                Timber.d("OnChannelListener.onMessageUpdated: %s", message.getDateCreated());
                callback.onMessageUpdated(toBaseMessage(message), updateReason);
            }

            @Override
            public void onMessageDeleted(final Message message) {
                Timber.d("OnChannelListener.onMessageDeleted: %s", message.getDateCreated());
                callback.onMessageDeleted(toBaseMessage(message));
            }

            @Override
            public void onMemberAdded(final Member member) {
                Timber.d("OnChannelListener.onMemberAdded: %s", member.getIdentity());
                callback.onMemberAdded(member);
            }

            @Override
            public void onMemberUpdated(
                    final Member member, final Member.UpdateReason updateReason) {
                Timber.d("OnChannelListener.onMemberUpdated: %s", member.getIdentity());
                callback.onMemberUpdated(member, updateReason);
            }

            @Override
            public void onMemberDeleted(final Member member) {
                Timber.d("OnChannelListener.onMemberDeleted: %s", member.getIdentity());
                callback.onMemberDeleted(member);
            }

            // The channel argument from the SDK is ignored here; the callback gets only the
            // member.
            @Override
            public void onTypingStarted(final Channel channel1, final Member member) {
                Timber.d("OnChannelListener.onTypingStarted: %s", member.getIdentity());
                callback.onTypingStarted(member);
            }

            @Override
            public void onTypingEnded(final Channel channel1, final Member member) {
                Timber.d("OnChannelListener.onTypingEnded: %s", member.getIdentity());
                callback.onTypingEnded(member);
            }

            @Override
            public void onSynchronizationChanged(final Channel channel1) {
                Timber.d("OnChannelListener.onSynchronizationChanged: %s", channel1.getUniqueName());
                callback.onSynchronizationChanged(channel1);
            }
        };
        // Recorded before it is attached, so removeChannelListeners can find it by callback.
        channelListeners.put(callback, listener);
        channel.addListener(listener);
    }

    /**
     * Takes off the ChannelListener that addChannelListeners last registered for callback, so the
     * channel no longer calls back into a screen that has gone.
     */
    public void removeChannelListeners(Channel channel, ChannelEventCallback callback) {
        // A callback that was never added, or was already removed, gives null and nothing happens.
        // The channel passed in must be the one the listener was added to.
        ChannelListener listener = channelListeners.remove(callback);
        if (listener != null) {
            channel.removeListener(listener);
        }
    }

    /**
     * A null channel does nothing, and the callback is never called in that case.
     */
    public void sendMessage(Channel channel, Message.Options options, final ResultCallback<Message> callback) {
        if (channel != null) {
            channel.getMessages().sendMessage(options, new CallbackListener<Message>() {
                @Override
                public void onSuccess(Message message) {
                    Timber.d("sendMessage.onResponse.onSuccess: %s", message.getMessageIndex());
                    callback.onSuccess(message);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    Timber.d("sendMessage.onError: %s", errorInfo.toString());
                    callback.onError(errorInfo);
                }
            });
        }
    }

    public void setLastReadMessage(Channel channel, long index) {
        setLastReadMessageWithCallback(channel, index, null);
    }

    /**
     * Indexes below zero and a null channel are ignored without calling the callback. The index
     * requested, not the Long returned by the server, is stored in lastReadIndexes, and only after
     * success.
     */
    public void setLastReadMessageWithCallback(final Channel channel, final long index, final ResultCallback<Long> callback) {
        if (channel != null && index > -1) {
            channel.getMessages().setLastConsumedMessageIndexWithResult(index, new CallbackListener<Long>() {
                @Override
                public void onSuccess(Long aLong) {
                    Timber.d("setLastReadMessage.onSuccess: %s", index);
                    lastReadIndexes.put(channel.getSid(), index);
                    if (callback != null) {
                        callback.onSuccess(aLong);
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    Timber.d("setLastConsumedMessageIndexWithResult.onError");
                    if (callback != null) {
                        callback.onError(errorInfo);
                    }
                }
            });
        }
    }

    /**
     * Clears the credentials and the client, but leaves both listeners, channelListeners and
     * lastReadIndexes as they are. An IllegalStateException from the SDK's shutdown is swallowed,
     * so the client field is still reset.
     */
    public void shutdown() {
        Timber.d("Shutting down");
        twilioToken = null;
        identity = null;
        calbenexToken = null;
        friendlyName = null;
        if (chatClient != null) {
            try {
                chatClient.shutdown();
            } catch (IllegalStateException e) {
                // ignored
            }
            chatClient = null;
        }

    }

    /**
     * Reuses the stored credentials; after shutdown they are null, so the listener gets the
     * missing-credentials error.
     */
    public void connect(final ChatEventListener eventListener) {
        connectWithEventListener(null, null, eventListener);
    }

    /**
     * A null listener keeps the earlier ones. If already connected, the current client is reported
     * ready at once. Otherwise non-null arguments replace the stored credentials, and a token
     * fetch starts only when both values are known. For example, a first call with a token and a
     * name, followed by connect(listener), fetches again with the stored pair.
     */
    public void connectWithEventListener(final String calbenexToken,
                                         String friendlyName,
                                         ChatEventListener eventListener) {
        if (eventListener != null) {
            this.clientListener = eventListener;
        }
        if (eventListener != null) {
            this.channelListener = eventListener;
        }
        Timber.d("connectToServer: friendlyName: " + friendlyName + " calbenexToken: " + (calbenexToken != null ? "***" : null));
        if (!isConnected()) {
            if (calbenexToken != null) {
                this.calbenexToken = calbenexToken;
            }
            if (friendlyName != null) {
                this.friendlyName = friendlyName;
            }

            // If we have a calbenex token and friendlyName, connect
            if (this.calbenexToken != null && this.friendlyName != null) {
                fetchTwilioToken(this.calbenexToken, this.friendlyName);
            }
            // Fail if we can't find a token or name
            else if (clientListener != null) {
                clientListener.onError(new ErrorInfo(500, "Missing token and fiendly name"));
            }

        } else if (clientListener != null) {
            // Chat client exists so just return it
            clientListener.onClientReady(chatClient);
        }

    }

    /**
     * Same steps as connectWithEventListener, but only clientListener changes; channelListener
     * keeps whatever an earlier connectWithEventListener call set, or stays null.
     */
    public void connectWithClientListener(final String calbenexToken,
                                          String friendlyName,
                                          ChatClientCallback eventListener) {
        if (eventListener != null) {
            this.clientListener = eventListener;
        }
        Timber.d("connectToServer: friendlyName: " + friendlyName + " calbenexToken: " + (calbenexToken != null ? "***" : null));
        if (!isConnected()) {
            if (calbenexToken != null) {
                this.calbenexToken = calbenexToken;
            }
            if (friendlyName != null) {
                this.friendlyName = friendlyName;
            }

            // If we have a calbenex token and friendlyName, connect
            if (this.calbenexToken != null && this.friendlyName != null) {
                fetchTwilioToken(this.calbenexToken, this.friendlyName);
            }
            // Fail if we can't find a token or name
            else if (clientListener != null) {
                clientListener.onError(new ErrorInfo(500, "Missing token and fiendly name"));
            }

        } else if (clientListener != null) {
            // Chat client exists so just return it
            clientListener.onClientReady(chatClient);
        }
    }

    /**
     * Needs a created client. The unique name, friendly name and type go straight to the SDK
     * channel builder, and the result or error goes to the callback.
     */
    public void createChannel(String friendlyName, String uniqueName, Channel.ChannelType type, final ResultCallback<Channel> callback) {
        Timber.d("createChannel: %s", uniqueName);
        chatClient.getChannels().channelBuilder().withUniqueName(uniqueName).withFriendlyName(friendlyName).withType(type).build(
                new CallbackListener<Channel>() {
                    @Override
                    public void onSuccess(Channel channel) {
                        Timber.d("createChannel.onSuccess: %s", channel.getUniqueName());
                        callback.onSuccess(channel);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        Timber.d("createChannel.onError: %s", errorInfo.getMessage());
                        callback.onError(errorInfo);
                    }
                });
    }

    /**
     * Joins only when the channel's status is not JOINED; either way addChannelListeners runs, so
     * callback.onJoined fires once the channel is ready.
     */
    public void getAndJoinChannel(String channelName, final ChannelEventCallback callback) {
        Timber.d("getAndJoinChannel: %s", channelName);
        chatClient.getChannels().getChannel(channelName, new CallbackListener<Channel>() {
            @Override
            public void onSuccess(final Channel channel) {
                Timber.d("getAndJoinChannel.onSuccess: %s (%s)", channel.getUniqueName(), channel.getStatus());
                if (channel.getStatus() != Channel.ChannelStatus.JOINED) {
                    joinChannel(channel, callback);
                } else {
                    addChannelListeners(channel, callback);
                }
            }

            @Override
            public void onError(final ErrorInfo errorInfo) {
                Timber.d("getAndJoinChannel.onError: %s", errorInfo.getMessage());
                callback.onError(errorInfo);
            }
        });
    }

    /**
     * Fetches the channel without joining it or attaching listeners.
     */
    public void getChannel(String channelName, final ResultCallback<Channel> callback) {
        Timber.d("getChannel: %s", channelName);
        chatClient.getChannels().getChannel(channelName, new CallbackListener<Channel>() {
            @Override
            public void onSuccess(final Channel channel) {
                Timber.d("getChannel.onSuccess: %s", channel.getUniqueName());
                callback.onSuccess(channel);
            }

            @Override
            public void onError(final ErrorInfo errorInfo) {
                Timber.d("getChannel.onError: %s", errorInfo.getMessage());
                callback.onError(errorInfo);
            }
        });
    }

    /**
     * A null channel does nothing and never calls back; fetched messages are wrapped through
     * toBaseMessage in the order the SDK returns them.
     */
    public void getLastMessages(Channel channel, int messageCount, final ResultCallback<List<BaseMessage>> callback) {
        if (channel != null) {
            channel.getMessages().getLastMessages(messageCount, new CallbackListener<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    Timber.d("getLastMessages.onSuccess");
                    callback.onSuccess(toBaseMessages(messages));
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    Timber.d("getLastMessages.onError");
                    callback.onError(errorInfo);
                }
            });
        }
    }

    /**
     * Uses the same type rules as toBaseMessage, but without a Message. Gson's null result for an
     * empty or null body is handled directly here: it gives a new BaseMessage of type "text". A
     * parse exception sets "text" on the BaseMessage created at the start.
     */
    public String getMessageType(String messageBody, boolean hasMedia) {
        BaseMessage baseMessage = new BaseMessage();
        if (hasMedia) {
            baseMessage.setType("twilio_media");
        } else {
            Gson gson = new Gson();
            try {
                baseMessage = gson.fromJson(messageBody, BaseMessage.class);
            } catch (Exception e) {
                // if there's a parse error, fallback on a generic string message type
                baseMessage.setType("text");
            }
            if (baseMessage == null) {
                baseMessage = new BaseMessage();
                baseMessage.setType("text");
            }
        }
        return baseMessage.getType();
    }

    /**
     * Fetches up to pageSize messages before messageIndex; a null channel does nothing and never
     * calls back.
     */
    public void getMessagesBefore(Channel channel, long messageIndex, int pageSize, final ResultCallback<List<BaseMessage>> callback) {
        if (channel != null) {
            Timber.d("getMessagesBefore(" + channel.getUniqueName() + ", " + messageIndex + ", " + pageSize + ")");
            channel.getMessages().getMessagesBefore(messageIndex, pageSize, new CallbackListener<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    callback.onSuccess(toBaseMessages(messages));
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    callback.onError(errorInfo);
                }
            });
        }
    }
}
