/*
 * Shows the chat for one machine: the fragment connects to the shared ChatManager, finds or
 * creates a channel named from the account and machine ids, joins it and renders its messages in a
 * RecyclerView with one custom view per message type. Control runs from onViewCreated through
 * ClientListener and JoinListener back into createChannel, subscribeChannel or openChannel. The
 * shared channelListener's onJoined then stores the channel and calls loadLatest. loadLatest fills
 * the list with the newest ten messages, and a scroll listener calls loadOlder to prepend earlier
 * batches of ten, with loadingMore keeping one fetch in flight. New messages, typing notices and
 * text or image sends all go through the channel field, which stays null until a join completes.
 */
package app.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.activities.ChatActivity;
import com.calbenex.trackunitgo.activities.GalleryActivity;
import com.calbenex.trackunitgo.adapters.ViewListAdapter;
import com.calbenex.trackunitgo.helpers.AnalyticsEvent;
import com.calbenex.trackunitgo.helpers.AnalyticsScreen;
import com.calbenex.trackunitgo.helpers.AnalyticsTracker;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.calbenex.trackunitgo.helpers.FileHelper;
import com.calbenex.trackunitgo.helpers.FileUriHelper;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.calbenex.trackunitgo.services.chat.models.BaseMessage;
import com.calbenex.trackunitgo.services.realm.models.RealmMachine;
import com.calbenex.trackunitgo.utils.SimpleTextWatcher;
import com.calbenex.trackunitgo.views.chat.CanDataMessageView;
import com.calbenex.trackunitgo.views.chat.ChatMessageView;
import com.calbenex.trackunitgo.views.chat.ChatMessageViewBase;
import com.calbenex.trackunitgo.views.chat.DamageReportMessageView;
import com.calbenex.trackunitgo.views.chat.ImageMessageView;
import com.calbenex.trackunitgo.views.chat.LocationMessageView;
import com.calbenex.trackunitgo.views.chat.PdfMessageView;
import com.calbenex.trackunitgo.views.chat.PictureMessageView;
import com.calbenex.trackunitgo.views.chat.PrecheckMessageView;
import com.calbenex.trackunitgo.views.chat.ServiceMessageView;
import com.calbenex.trackunitlib.widgets.CalbenexRecyclerView;
import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Message;
import com.twilio.chat.ProgressListener;
import com.twilio.chat.UserDescriptor;

import timber.log.Timber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatFragment extends BaseChatFragment {
    /**
     * Package-private, as are loadingView, channel and chatClient, because ClientListener reads
     * these four fields directly through its fragment reference.
     */
    CalbenexRecyclerView recyclerView;
    View loadingView;
    /**
     * Set only in onJoined; until then it is null, and the input watcher skips sending typing
     * signals.
     */
    Channel channel;
    /**
     * Set in onViewCreated from ChatManager.getInstance() only when a machine exists; loadLatest
     * and loadOlder return early while it is null.
     */
    ChatManager chatClient;

    private ViewListAdapter adapter;
    private EditText messageInput;
    private View cameraIcon;
    private TextView typingText;
    private View submitButton;
    private View filePicker;

    private RealmMachine machine;
    /**
     * Message index of the oldest loaded message, taken from element 0 of each non-empty batch;
     * loadOlder asks for messages before it.
     */
    private long firstMessageIndex;
    /**
     * It is only ever raised, so it holds the highest message index seen in this chat.
     */
    private long lastMessageIndex;
    private LinearLayoutManager layoutManager;
    /**
     * True while a latest or older fetch is in flight; both loaders and the scroll listener check
     * it so that only one request runs at a time. Every callback clears it, on success and on
     * error.
     */
    private boolean loadingMore;

    /**
     * Joins by unique name through the shared channelListener, whose onJoined then loads messages;
     * createChannel passes the new channel's sid here. Without a connection it only shows a
     * snackbar.
     */
    private void joinChannel(String uniqueName) {
        if (chatClient.isConnected()) {

            chatClient.getAndJoinChannel(uniqueName, channelListener);
        } else {
            Snackbar.make(recyclerView, "NOT CONNECTED", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Fallback when JoinListener cannot fetch the channel: creates a public channel, where
     * JoinListener passes the same string as name and unique name, then joins it by sid. A failed
     * create is only logged, so the loading view stays as ClientListener last set it.
     */
    final void createChannel(final String channelName, final String channelUniqueName) {

        chatClient.createChannel(channelName, channelUniqueName,
                Channel.ChannelType.PUBLIC, new ChatManager.ResultCallback<Channel>() {
                    @Override
                    public void onSuccess(Channel channel) {
                        ChatFragment.this.joinChannel(channel.getSid());
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        Timber.e(errorInfo.getMessage());
                    }
                });


    }

    /**
     * Used when the fetched channel's status is not JOINED: joins it and registers
     * channelListener, so onJoined later stores the channel.
     */
    final void subscribeChannel(Channel channel) {
        chatClient.joinChannel(channel, channelListener);

    }

    /**
     * Used when the user is already a member: only attaches channelListener to the channel, with
     * no join call.
     */
    final void openChannel(Channel channel) {
        chatClient.addChannelListeners(channel, channelListener);

    }

    /**
     * One listener instance is shared by every join and listen call above, and onDestroyView
     * removes this same instance, so it must not be replaced by a new object per call.
     */
    private ChatManager.ChannelEventCallback channelListener = new ChatManager.ChannelEventCallback() {

        @Override
        public void onMessageAdded(BaseMessage message) {
            ChatFragment.this.addMessage(message);
            // Appends at the bottom, then scrolls to the last position so the new message is
            // visible.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);

            // Marks the incoming message's index as the last read one in the channel, because it
            // is shown at once.
            ChatManager.getInstance().setLastReadMessage(channel, message.getMessage().getMessageIndex());
        }

        @Override
        public void onMessageUpdated(BaseMessage message, Message.UpdateReason reason) {
        }

        @Override
        public void onMessageDeleted(final BaseMessage message) {
        }

        @Override
        public void onMemberAdded(Member member) {
        }

        @Override
        public void onMemberUpdated(Member member, Member.UpdateReason reason) {
        }

        @Override
        public void onMemberDeleted(Member member) {
        }

        @Override
        public void onTypingStarted(final Member member) {
            // Resolves the typing member's identity to a user asynchronously; a friendly name of
            // Driver gives "Driver typing...", and a failed lookup leaves the text as it was.
            chatClient.getMemberUser(channel, member.getIdentity(), new ChatManager.ResultCallback<UserDescriptor>() {
                @Override
                public void onSuccess(UserDescriptor userDescriptor) {
                    ChatFragment.this.typingText.setText(userDescriptor.getFriendlyName() + " typing...");
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                }
            });
        }

        @Override
        public void onTypingEnded(Member member) {
            // Clears the notice no matter which member stopped typing.
            ChatFragment.this.typingText.setText("");
        }

        @Override
        public void onSynchronizationChanged(Channel channel) {

        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            Timber.e(errorInfo.getMessage());
        }

        @Override
        public void onJoined(Channel channel) {
            // Stores the channel before loadLatest, which passes this field to getLastMessages.
            ChatFragment.this.channel = channel;
            loadLatest();
        }
    };


    /**
     * Keeps the machine in the field and also as JSON under GSON_PAYLOAD in the arguments, because
     * only the arguments bundle survives when the framework re-creates the fragment; onCreateView
     * reads it back from there.
     */
    public static ChatFragment newInstance(RealmMachine machine) {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.machine = machine;
        Bundle bundle = new Bundle();
        String payloadString = new Gson().toJson(machine);
        bundle.putString("GSON_PAYLOAD", payloadString);
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    /**
     * GalleryActivity receives the image list under ARRAY_OF_IMAGES and the start position under
     * IMAGE_SELECTED; the list must be an ArrayList because Bundle.putStringArrayList takes one.
     */
    private void openGallery(ArrayList<String> images, int selectedIndex) {
        Intent intent = new Intent(getContext(), GalleryActivity.class);

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ARRAY_OF_IMAGES", images);
        bundle.putInt("IMAGE_SELECTED", selectedIndex);

        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    void onPatternResult(int patternResultCode) {

    }


    /**
     * Empty input is ignored and not tracked. The field is cleared before the send result arrives,
     * and both outcomes are only logged.
     */
    private void sendMessage() {
        String newMessage = messageInput.getText().toString();
        if (!TextUtils.isEmpty(newMessage)) {
            AnalyticsTracker.trackSimpleAction(AnalyticsScreen.Chat, AnalyticsEvent.ChatNewMessageClicked);
            messageInput.setText("");

            chatClient.sendMessage(channel, Message.options().withBody(newMessage), new ChatManager.ResultCallback<Message>() {
                @Override
                public void onSuccess(Message message) {
                    Timber.d("sendMessage.onSuccess: " + message.getMessageBody());
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    Timber.d(errorInfo.getMessage());
                }
            });
        }
    }


    private void addMessage(BaseMessage message) {
        addMessageView(message, false);
    }

    /**
     * Builds one view per message and either appends it or, with add2Top, inserts it at position
     * 0. The type string chooses the view: twilio_media gives a PDF or image view by media type,
     * the four service types share a service view, and the other named types or plain text cover
     * the rest.
     */
    private void addMessageView(BaseMessage baseMessage, boolean add2Top) {
        Message message = baseMessage.getMessage();
        View view;
        // Chooses the sender side for the image, picture and text views by comparing the author
        // with the client's identity.
        boolean isCurrentUserSender = message.getAuthor().equals(chatClient.getIdentity());

        // Media attachments carry the twilio_media type; every other message is told apart by its
        // custom type string.
        if (baseMessage.getType().equals("twilio_media")) {
            // Only the media content type application/pdf gets the download view; any other media
            // type is shown as an image.
            if (message.getMedia().getType().equals("application/pdf")) {
                view = PdfMessageView.create(context, message, chatClient.getMyUser(), new PdfMessageView.PdfMessageListener() {
                    @Override
                    public void onDownloadTap(final TextView progressTextView, final ProgressBar progressBar) {
                        ChatMessageViewBase.loadMedia(context, message, new ChatMessageViewBase.MediaDownloadCallback() {
                            @Override
                            public void onStarted() {
                                progressTextView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onProgress(long bytes) {
                                long fileSize = message.getMedia().getSize();
                                // Percent from bytes over total size, e.g. 524288 of 2097152 bytes
                                // gives 25 and the label "512kb of 2048 kb"; both kilobyte values
                                // are truncated by integer division.
                                progressBar.setProgress((int) (((float) bytes / (float) fileSize) * 100f));
                                progressTextView.setText(bytes / 1024 + "kb of " + fileSize / 1024 + " kb");
                            }

                            @Override
                            public void onCompleted(final String path) {

                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                // On a failed download the progress widgets are hidden again,
                                // returning the bubble to how it looked before onStarted.
                                progressTextView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFileReady(ByteArrayOutputStream byteArrayOutputStream, String filename) {
                                // Writes the downloaded bytes into a new file from FileHelper,
                                // then hands that file to an external PDF viewer.
                                File file = null;
                                try {
                                    file = FileHelper.createFile(getActivity());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try (OutputStream outputStream = new FileOutputStream(file)) {
                                    byteArrayOutputStream.writeTo(outputStream);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // The URI from FileUriHelper together with
                                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the
                                // file from this app's storage.
                                Uri uri = FileUriHelper.getUriForFile(context, file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // If no installed app handles application/pdf, the exception is
                                // swallowed and the tap has no visible effect.
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        }, false);
                    }
                });
            } else {
                view = ImageMessageView.create(context, message, isCurrentUserSender, new ImageMessageView.ImageMessageListener() {
                    @Override
                    public void onImageTap(final String imageUrl) {
                        // A single-element list with index 0 opens the gallery on the tapped image
                        // only.
                        ChatFragment.this.openGallery(new ArrayList<String>() {{
                            add(imageUrl);
                        }}, 0);
                    }
                });
            }
        } else if (!baseMessage.getType().equals("servicecalender") && !baseMessage.getType().equals("servicehour")
                && !baseMessage.getType().equals("servicehour2") && !baseMessage.getType().equals("servicekm")) {
            // Reached only for types other than twilio_media and the four service types
            // servicecalender, servicehour, servicehour2 and servicekm; anything not matched below
            // is drawn as a plain text message.
            if (baseMessage.getType().equals("location")) {
                view = LocationMessageView.create(context, message, new LocationMessageView.LocationMessageListener() {
                    @Override
                    public void onTap() {
                        Snackbar.make(ChatFragment.this.getView(), "Clicked location message", Snackbar.LENGTH_SHORT).show();

                    }
                });
            } else if (baseMessage.getType().equals("candata")) {
                view = CanDataMessageView.create(context, message, new CanDataMessageView.CanDataMessageListener() {
                    @Override
                    public void onTap() {
                        Snackbar.make(ChatFragment.this.getView(), "Clicked can data message", Snackbar.LENGTH_SHORT).show();

                    }
                });
            } else if (baseMessage.getType().equals("picturelink")) {
                view = PictureMessageView.createPictureViewDefault(context, message, isCurrentUserSender, new PictureMessageView.PictureMessageClickListener() {
                    @Override
                    public void onClick() {
                        Snackbar.make(ChatFragment.this.getView(), "Clicked picture", Snackbar.LENGTH_SHORT).show();
                    }
                });
            } else if (baseMessage.getType().equals("damagereport")) {
                view = DamageReportMessageView.create(context, message, new DamageReportMessageView.DamageReportMessageListener() {
                    @Override
                    public void onImageClick(List<String> images, int position) {
                        // The images are copied into an ArrayList because openGallery passes them
                        // to Bundle.putStringArrayList.
                        openGallery(new ArrayList<>(images), position);
                        Snackbar.make(ChatFragment.this.getView(), "Clicked image at " + position, Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTap() {
                        Snackbar.make(ChatFragment.this.getView(), "Clicked damagereport", Snackbar.LENGTH_SHORT).show();
                    }
                });
            } else if (baseMessage.getType().equals("precheck")) {
                view = PrecheckMessageView.createPrecheckView(context, baseMessage, new PrecheckMessageView.PrecheckMessageClickListener() {
                    @Override
                    public void onClick() {
                        Snackbar.make(ChatFragment.this.getView(), "Clicked precheck", Snackbar.LENGTH_SHORT).show();
                    }
                });
            } else {
                view = ChatMessageView.createChatMessageViewDefault(context, message, isCurrentUserSender, new ChatMessageView.ChatMessageClickListener() {
                    @Override
                    public void onClick() {
                        Snackbar.make(ChatFragment.this.getView(), "Clicked text message", Snackbar.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // The four service types share one view, built from the BaseMessage rather than the
            // underlying Message.
            view = ServiceMessageView.createServiceView(context, baseMessage, new ServiceMessageView.ServiceMessageClickListener() {
                @Override
                public void onClick() {
                    Snackbar.make(ChatFragment.this.getView(), "Clicked service overdue message", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
        // A null view from a factory is skipped, so that message leaves no row.
        if (view != null) {
            if (add2Top) {
                // Rows are inserted at 0 one by one; displayMessages reports the batch with a
                // single notifyItemRangeInserted after its loop.
                adapter.insertView(0, view, false);
            } else {
                adapter.addView(view);
            }
        }
    }

    private void showMessages(List<BaseMessage> messages) {
        displayMessages(messages, false);
    }

    /**
     * Renders a batch from the client, expected oldest first since element 0 becomes
     * firstMessageIndex. With add2Top false (from loadLatest) it replaces the list; with true
     * (from loadOlder) it prepends. Both paths raise lastMessageIndex and mark it read. A null
     * list does nothing; an empty one keeps firstMessageIndex but still clears the list on the
     * replacing path.
     */
    private void displayMessages(List<BaseMessage> messages, boolean add2Top) {
        if (messages != null) {
            if (messages.size() > 0) {
                firstMessageIndex = messages.get(0).getMessage().getMessageIndex();
            }

            if (add2Top) {
                // Reversing keeps the order under repeated inserts at 0: a batch with indexes 15
                // to 24 is inserted as 24, 23, ..., 15, leaving 15 at the top and 24 just above
                // the previously oldest row. The caller's list is reversed in place.
                Collections.reverse(messages);
                for (BaseMessage baseMessage : messages) {
                    ChatFragment.this.addMessageView(baseMessage, true);
                    if(lastMessageIndex < baseMessage.getMessage().getMessageIndex()) {
                        lastMessageIndex = baseMessage.getMessage().getMessageIndex();
                    }
                }
                adapter.notifyItemRangeInserted(0, messages.size());
            } else {
                // Earlier rows are removed first, so a repeated loadLatest does not show its
                // messages twice.
                adapter.clear();
                for (BaseMessage baseMessage : messages) {
                    ChatFragment.this.addMessage(baseMessage);
                    if(lastMessageIndex < baseMessage.getMessage().getMessageIndex()) {
                        lastMessageIndex = baseMessage.getMessage().getMessageIndex();
                    }
                }

                // Starts the view at the newest message at the bottom.
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);

                // Loads older messages once the list is scrolled to its top.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // A dy above zero counts as scrollingUp here; the load below needs it
                        // false, so it only runs on a scroll with dy of zero or less.
                        boolean scrollingUp = dy > 0;
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        Timber.d( "Direction: " + (scrollingUp?"UP":"DOWN") + " FirstMessageIndex: " + firstMessageIndex + " visibleItemCount: " + visibleItemCount + " totalItemCount: " + totalItemCount + " firstVisibleItemPosition: " + firstVisibleItemPosition);

                        // A load runs only when all of these hold: at least 10 rows exist, there
                        // are more rows than laid-out children, the first visible position is 0,
                        // scrollingUp is false and no fetch is in flight. E.g. 10 rows with 6 laid
                        // out and row 0 visible calls loadOlder; with all 10 laid out it does not.
                        int threshold = 10;

                        if (threshold <= totalItemCount && totalItemCount > visibleItemCount && !scrollingUp && firstVisibleItemPosition == 0 && !ChatFragment.this.loadingMore) {
                            Timber.d("Load new items");
                            loadOlder();
                        }
                    }
                });
            }

            // Marks the highest index seen so far as read in this channel, after either path.
            ChatManager.getInstance().setLastReadMessage(ChatFragment.this.channel, lastMessageIndex);
        }
    }

    /**
     * Fetches the newest 10 messages and replaces the list with them. It returns at once before
     * onViewCreated has set chatClient, while another fetch runs, or when the fragment is not
     * attached; synchronized keeps the flag check and set together for concurrent callers.
     */
    public synchronized void loadLatest() {
        if(chatClient == null) {
            return;
        }
        if (!loadingMore && isAdded()) {
            loadingMore = true;
            // The batch size of 10 matches the row threshold that the scroll listener in
            // displayMessages requires before loading older messages.
            chatClient.getLastMessages(channel, 10, new ChatManager.ResultCallback<List<BaseMessage>>() {
                @Override
                public void onSuccess(List<BaseMessage> messages) {

                    // The first successful load hides the loading view if ClientListener has not
                    // already done so.
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    }

                    showMessages(messages);
                    loadingMore = false;
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    loadingMore = false;
                    Timber.e(errorInfo.getMessage());
                }
            }
            );
        }
    }

    /**
     * Fetches the 10 messages before the oldest loaded one. Example: if firstMessageIndex is 25,
     * it asks for 10 before index 24. When firstMessageIndex is 0 or less, it stops and only
     * clears the flag.
     */
    public synchronized void loadOlder() {
        if(chatClient == null) {
            return;
        }
        if( loadingMore ) {
            return;
        }
        // Set before the request, so the further scroll events that arrive during one gesture
        // return early above.
        loadingMore = true;
        long upperMessageIndex = firstMessageIndex - 1;
        int count = 10;
        if(upperMessageIndex >= 0) {
            chatClient.getMessagesBefore(channel, upperMessageIndex, count, new ChatManager.ResultCallback<List<BaseMessage>>() {
                    @Override
                    public void onSuccess(List<BaseMessage> messages) {
                        // Prepended at the top; displayMessages also moves firstMessageIndex to
                        // the oldest of this batch, so the next call asks further back.
                        displayMessages(messages, true);
                        loadingMore = false;
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        loadingMore = false;
                        Timber.e(errorInfo.getMessage());
                    }
            });
        } else {
            loadingMore = false;
        }
    }

    /**
     * Sends the file at path as media of type image/jpg named Image.jpg, with no progress shown. A
     * missing file is only printed; on success the list scrolls to the last row.
     */
    public void sendImage(String path) {
        try {
            chatClient.sendMessage(channel,
                    Message.options()
                            .withMedia(new FileInputStream(path), "image/jpg")
                            .withMediaFileName("Image.jpg")
                            .withMediaProgressListener(
                                    new ProgressListener() {
                                        @Override
                                        public void onStarted() {
                                        }

                                        @Override
                                        public void onProgress(long bytes ) {
                                        }

                                        @Override
                                        public void onCompleted(String mediaSid) {

                                        }
                                    }
                            )
                    ,
                    new ChatManager.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            Timber.e(errorInfo.getMessage());
                        }
                    }
            );
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the views and wires up the input; connecting happens later in onViewCreated, once the
     * machine is known.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v =
                inflater.inflate(R.layout.fragment_chat_log, container, false);
        adapter = new ViewListAdapter<>();

        // Restores the machine from the JSON arguments written by newInstance, so a re-created
        // fragment has it before onViewCreated checks it.
        if (getArguments() != null && getArguments().containsKey("GSON_PAYLOAD")) {
            String payloadString = getArguments().getString("GSON_PAYLOAD", null);
            machine = new Gson().fromJson(payloadString, RealmMachine.class);
        }

        loadingView = v.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        recyclerView = (CalbenexRecyclerView) v.findViewById(R.id.recyclerview);
        // Kept in a field because the scroll listener in displayMessages reads its child count and
        // first visible position.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        messageInput = (EditText) v.findViewById(R.id.newMessage);

        messageInput.setOnClickListener((callerView) -> {
            callerView.requestFocus();
        });

        // Each text change sends a typing signal once the channel is joined; edits before that
        // send nothing.
        messageInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (channel != null) {
                    channel.typing();
                }
            }
        });

        // Done on the keyboard or an Enter key event sends; returning false leaves the event
        // unconsumed, so default handling still runs.
        messageInput.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                sendMessage();
            }
            return false;
        });

        cameraIcon = v.findViewById(R.id.cameraIcon);
        // Picture capture is delegated to the host activity; under any activity other than
        // ChatActivity the icon does nothing.
        cameraIcon.setOnClickListener((View callerView) -> {
            if(getActivity() instanceof ChatActivity) {
                ((ChatActivity) getActivity()).takePicture();
            }
        });

        filePicker = v.findViewById(R.id.filePicker);
        // The picker is started by FileHelper with the host activity.
        filePicker.setOnClickListener(v1 -> FileHelper.openFilePicker(getActivity()));

        typingText = (TextView) v.findViewById(R.id.typingText);

        submitButton = v.findViewById(R.id.submitMessageBtn);
        submitButton.setOnClickListener((View callerView) -> {
            sendMessage();
        });

        return v;
    }

    /**
     * Detaches channelListener from the channel so its callbacks stop touching this fragment's
     * views once they are destroyed; with no channel stored there is nothing to remove.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (channel != null) {
            chatClient.removeChannelListeners(channel, channelListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The channel name is the account id joined to the machine id, e.g. "a7" and 1001 give
        // "a7_1001". Without a machine the screen goes back.
        if (machine != null) {
            String channelName = UserSession.getAccountId();
            channelName = channelName.concat("_").concat(String.valueOf(machine.getMachineId()));
            // The shared ChatManager is stored before connect, because ClientListener later calls
            // getChannel through this field once the client is ready.
            chatClient = ChatManager.getInstance();
            chatClient.connect(new ClientListener(this, channelName));
        } else {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }
}
