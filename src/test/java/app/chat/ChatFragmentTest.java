/*
 * Robolectric tests of a machine's chat, run against the test backend that TestEnv.Backend
 * provides for a signed-in user with the chat flag on. A second user's chat client posts text,
 * JSON-typed and media messages into the machine's channel. The main test then opens the machine's
 * home screen, taps its chat button and checks the unread count, the paged rows, the typing
 * notice, sending, camera and file attachments, and opening the gallery and a PDF. Other tests
 * call ChatManager, ServiceMessageView, DamageReportMessageView and ChatMessageViewBase directly.
 * The helpers at the end wrap the chat SDK's callback calls with TestEnv.await and render every
 * list row by binding it through the adapter.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calbenex.trackunitgo.TestEnv;
import com.calbenex.trackunitgo.activities.ChatActivity;
import com.calbenex.trackunitgo.activities.GalleryActivity;
import com.calbenex.trackunitgo.activities.UnitHomeEventActivity;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.calbenex.trackunitgo.views.chat.ChatMessageViewBase;
import com.calbenex.trackunitgo.views.chat.DamageReportMessageView;
import com.calbenex.trackunitgo.views.chat.ServiceMessageView;
import com.terberg.trackunitgo.R;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatStore;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric gives the activities, views and intent shadows a working Android environment on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    /** anna's account 501 and machine 301 (unit 2001) of the seed. */
    private static final String CHANNEL = "501_301";

    /**
     * Signs in before each test and turns on the chat feature flag; env.server supplies the base
     * URL that the image links below point to.
     */
    @Rule
    public final TestEnv.Backend env = new TestEnv.Backend("anna", "secret1").flags("{\"event-log-chat-overall\": true}");

    @Test
    public void chatOfAMachineWorksEndToEnd() throws Exception {
        // A shared created field that is spliced into several of the JSON bodies below.
        String created = "\"created\":\"2024-05-01T10:00:00Z\",";
        // Everything sent before the screen opens counts as unread for the signed-in user.
        Channel ben = otherUserInChannel();
        send(ben, "first old");
        send(ben, "second old");
        send(ben, "hello from ben");
        // JSON bodies with a type field get their own row views; the assertions below expect a
        // map, CAN values, a picture, a damage-report pager, a precheck and a service view for
        // these.
        send(ben, "{\"type\":\"location\",\"location\":{\"lat\":\"56.15\",\"lon\":\"10.21\",\"address\":\"Aarhus\"}}");
        send(ben, "{\"type\":\"candata\",\"canParameters\":[{\"parameter\":\"Oil\",\"value\":\"3\",\"unit\":\"bar\"}]}");
        send(ben, "{\"type\":\"picturelink\",\"link\":\"" + env.server.baseUrl() + "p.png\"}");
        send(ben, "{\"type\":\"damagereport\",\"severity\":2,\"state\":1,\"name\":\"Ben\"," + created
                + "\"description\":\"Dent\",\"imageUrls\":[\"" + env.server.baseUrl() + "a.jpg\",\"" + env.server.baseUrl() + "b.jpg\"]}");
        send(ben, "{\"type\":\"precheck\"," + created + "\"payload\":{\"customerName\":\"Ben\","
                + "\"templateName\":\"Daily\",\"precheckItems\":[{\"itemType\":1,\"itemPositive\":true,\"header\":\"Tyres\",\"text\":\"ok\"}]}}");
        send(ben, "{\"type\":\"servicekm\"," + created + "\"payload\":{\"data\":{\"serviceKm\":1000,\"currentKm\":1200,\"warningKm\":900}}}");
        // 40000 zero bytes sent as a PDF; the progress text checked at the end follows from this
        // size.
        sendMedia(ben, new byte[40000], "application/pdf", "manual.pdf");
        sendMedia(ben, new byte[]{1, 2, 3}, "image/jpg", "photo.jpg");

        // The machine's home: the chat button counts the unread messages and follows new ones.
        UnitHomeEventActivity unitHome = Robolectric.buildActivity(UnitHomeEventActivity.class,
                new Intent().putExtra("UNIT_ID", 2001)).setup().get();
        TextView unread = unitHome.findViewById(R.id.floatingActionButton_unread_count);
        TestEnv.waitFor(() -> unread.getVisibility() == View.VISIBLE);
        // 3 text + 6 JSON + 2 media messages give 11 unread.
        assertEquals("11", unread.getText().toString());
        send(ben, "one more");
        // The count follows a new message while the screen is open: 11 becomes 12.
        TestEnv.waitFor(() -> "12".equals(unread.getText().toString()));
        ChatActivity chat = openChat(unitHome).get();
        ChatFragment fragment = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chatFragmentContainer);
        RecyclerView list = chat.findViewById(R.id.recyclerview);

        // The last ten, oldest first, each in its own view; then they are read.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Row order is oldest first: 0 text, 1 location, 2 CAN data, 3 picture link, 4 damage
        // report, 5 precheck, 6 service, 7 PDF, 8 photo, 9 the latest text.
        List<View> rows = rows(list);
        assertEquals("hello from ben", body(rows.get(0)));
        assertEquals(Gravity.START, side(rows.get(0)));
        assertNotNull(rows.get(1).findViewById(R.id.mapImageView));
        // The CAN value and its unit are joined without a space: "3" and "bar" give "3bar".
        assertEquals("3bar", ((TextView) rows.get(2).findViewById(R.id.canValueLeft)).getText().toString());
        assertNotNull(rows.get(3).findViewById(R.id.image));
        assertNotNull(rows.get(4).findViewById(R.id.image_view_pager));
        assertEquals("Daily", ((TextView) rows.get(5).findViewById(R.id.precheckName)).getText().toString());
        assertNotNull(rows.get(6).findViewById(R.id.service_type));
        assertEquals("manual.pdf", body(rows.get(7)));
        assertNotNull(rows.get(8).findViewById(R.id.image));
        assertEquals("one more", body(rows.get(9)));
        assertEquals(fragment.channel.getUniqueName(), CHANNEL);
        // Opening the chat marks its messages as consumed, so the channel's unconsumed count drops
        // to 0.
        TestEnv.waitFor(() -> TestEnv.<Long>await(l -> fragment.channel.getUnconsumedMessagesCount(l)) == 0);

        // Scrolled to the top, the ten before are loaded above.
        list.scrollBy(0, -100000);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Older messages are inserted above the rows already shown.
        assertEquals("first old", body(rows(list).get(0)));

        // Another user types, then writes.
        ben.typing();
        TextView typing = chat.findViewById(R.id.typingText);
        // The typing notice uses the friendly name set in otherUserInChannel.
        TestEnv.waitFor(() -> "Ben Holm typing...".equals(typing.getText().toString()));
        // A message arriving while the chat is open is appended as row 13.
        send(ben, "live from ben");
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 13);

        // An empty box sends nothing; a text is posted and shown as the user's own.
        EditText input = chat.findViewById(R.id.newMessage);
        // The click with an empty box comes first; waiting for 14 rows, not 15, after one real
        // text shows it sent nothing.
        chat.findViewById(R.id.submitMessageBtn).performClick();
        input.setText("from anna");
        chat.findViewById(R.id.submitMessageBtn).performClick();
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 14);
        View own = rows(list).get(13);
        assertEquals("from anna", body(own));
        // The user's own messages align to the end and others' to the start, as row 0 showed.
        assertEquals(Gravity.END, side(own));

        // The camera writes a photo, which is sent and shown; the picked file likewise.
        chat.findViewById(R.id.cameraIcon).performClick();
        // The camera button starts an image-capture intent for a result.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app prepares the camera's output file in the cache's chat folder; the test writes
        // bytes into the last listed file in place of a photo.
        File[] shared = new File(chat.getCacheDir(), "chat").listFiles();
        Files.write(shared[shared.length - 1].toPath(), new byte[]{9, 9, 9});
        // The camera result has no data intent, so the app reads the file it prepared.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 15);
        chat.findViewById(R.id.filePicker).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[]{7, 7});
        // The picker result carries the chosen file's URI as its data.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 16);
        assertNotNull(rows(list).get(15).findViewById(R.id.image));

        // Tapping an image opens the gallery at it; a damage-report photo at its position.
        View image = rows(list).get(10).findViewById(R.id.image);
        // The image becomes visible and clickable only after its media has loaded.
        TestEnv.waitFor(() -> image.getVisibility() == View.VISIBLE && image.hasOnClickListeners());
        image.performClick();
        Intent gallery = TestEnv.nextStarted(chat);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // A single image opens the gallery at index 0.
        assertEquals(0, gallery.getIntExtra(GalleryActivity.EXTRA_SELECTED, -1));
        ViewPager pager = rows(list).get(6).findViewById(R.id.image_view_pager);
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        gallery = TestEnv.nextStarted(chat);
        assertEquals(1, gallery.getIntExtra(GalleryActivity.EXTRA_SELECTED, -1));
        // The gallery gets the report's image URLs in order, so position 1 is the second URL.
        assertEquals(env.server.baseUrl() + "b.jpg", gallery.getStringArrayListExtra(GalleryActivity.EXTRA_IMAGES).get(1));

        // Tapping a PDF downloads it with progress and opens it.
        View pdf = rows(list).get(9);
        pdf.performClick();
        // TestEnv.nextStarted is polled until an activity for the PDF MIME type is started.
        TestEnv.waitFor(() -> "application/pdf".equals(TestEnv.nextStarted(chat).getType()));
        // 40000 bytes / 1024 = 39.06, shown as 39 on both sides.
        assertEquals("39kb of 39 kb", ((TextView) pdf.findViewById(R.id.progressText)).getText().toString());
    }

    @Test
    public void messageTypesAreTakenFromTheBody() {
        ChatManager manager = ChatManager.getInstance();
        // With the media flag set, the media type wins even over a typed JSON body.
        assertEquals("twilio_media", manager.getMessageType("{\"type\":\"location\"}", true));
        assertEquals("damagereport", manager.getMessageType("{\"type\":\"damagereport\"}", false));
        // Bodies that are not JSON, including the empty string, count as text.
        assertEquals("text", manager.getMessageType("just words", false));
        assertEquals("text", manager.getMessageType("", false));
    }

    @Test
    public void olderPagesStopAtTheFirstMessage() {
        // 21 messages; the first page holds the newest ten, m12 to m21.
        Channel ben = otherUserInChannel();
        for (int i = 1; i <= 21; i++) {
            send(ben, "m" + i);
        }
        ChatActivity chat = openChat(Robolectric.buildActivity(UnitHomeEventActivity.class,
                new Intent().putExtra("UNIT_ID", 2001)).setup().get()).get();
        ChatFragment fragment = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chatFragmentContainer);
        RecyclerView list = chat.findViewById(R.id.recyclerview);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Indexes run from 0: pages 11..20, 1..10, then 0; after the first message nothing more is asked for.
        fragment.loadOlder();
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 20);
        fragment.loadOlder();
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 21);
        // A third call after the first message has been reached must load nothing.
        fragment.loadOlder();
        // Nothing observable arrives, so the test waits a fixed second before counting the rows.
        long idleUntil = System.currentTimeMillis() + 1000;
        TestEnv.waitFor(() -> System.currentTimeMillis() > idleUntil);
        List<View> rows = rows(list);
        assertEquals(21, rows.size());
        // Rows stay oldest first across all pages: m1 at the top, m11 in the middle, m21 at the
        // end.
        assertEquals("m1 m11 m21", body(rows.get(0)) + " " + body(rows.get(10)) + " " + body(rows.get(20)));
    }

    @Test
    public void aClosedChatReadsNoMoreAndTheNextChatKeepsItsOwnReadPosition() {
        Channel ben = otherUserInChannel();
        for (int i = 1; i <= 12; i++) {
            send(ben, "m" + i);
        }
        // A second channel for another machine (unit 2002), joined by the same other user.
        Channel benOnExcavator = TestEnv.chatAs("chat:1002", "501_302");
        send(benOnExcavator, "a");
        send(benOnExcavator, "b");
        for (int unitId : new int[]{2001, 2002}) {
            ActivityController<ChatActivity> chat = openChat(Robolectric.buildActivity(UnitHomeEventActivity.class,
                    new Intent().putExtra("UNIT_ID", unitId)).setup().get());
            RecyclerView list = chat.get().findViewById(R.id.recyclerview);
            // The first chat shows 10 of its 12 messages, the second both of its 2; each one is
            // read while open and then fully destroyed.
            TestEnv.waitFor(() -> list.getAdapter().getItemCount() == (unitId == 2001 ? 10 : 2));
            chat.pause().stop().destroy();
        }
        // The excavator's chat was read up to "b"; what ben writes after it is closed stays unread.
        send(benOnExcavator, "c");
        // The signed-in user's own client on that channel reads the stored read position; only
        // "c", sent after closing, is unread.
        Channel anna = TestEnv.chatAs("chat:1001", "501_302");
        assertEquals(1L, (long) TestEnv.<Long>await(anna::getUnconsumedMessagesCount));
    }

    @Test
    public void aSendThatFailsReachesTheCallersError() {
        // The stream fails on its first read, so the media upload cannot succeed.
        InputStream unreadable = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        };
        List<String> errors = new ArrayList<>();
        ChatManager.getInstance().sendMessage(otherUserInChannel(), Message.options().withMedia(unreadable, "image/jpg"),
                new ChatManager.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        errors.add(errorInfo.getMessage());
                    }
                });
        // The failure must reach the caller's onError exactly once.
        TestEnv.waitFor(() -> errors.size() == 1);
    }

    @Test
    public void aServiceDateShowsItsHourOfTheDayAndAnEmptyDamageReportIsHidden() {
        // Wrapped in the app theme so that the message views inflate with the app's attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View service = ServiceMessageView.createServiceViewWithBody(context, null, "{\"type\":\"servicecalender\","
                + "\"created\":\"2024-05-01T10:00:00Z\",\"payload\":{\"data\":{\"serviceDate\":\"2024-05-01T15:30:00Z\"}}}", null);
        // The second value shows the service date with hour and minute, not only the day.
        assertEquals("01.05.2024 15:30", ((TextView) service.findViewById(R.id.second_value)).getText().toString());
        // An empty body produces a damage-report view that is hidden.
        assertEquals(View.GONE, DamageReportMessageView.createFromBody(context, null, "", true, null).getVisibility());
    }

    @Test
    public void mediaIsDownloadedOnceThenReadFromTheCache() throws Exception {
        Channel ben = otherUserInChannel();
        sendMedia(ben, new byte[]{4, 5, 6}, "image/jpg", "photo.jpg");
        // The sent message is fetched back through the sender's client to get its media.
        Message message = TestEnv.<List<Message>>await(l -> ben.getMessages().getLastMessages(1, l)).get(0);
        List<String> events = new ArrayList<>();
        ChatMessageViewBase.MediaDownloadCallback callback = new ChatMessageViewBase.MediaDownloadCallback() {
            @Override
            public void onFileReady(ByteArrayOutputStream out, String path) {
                events.add("ready " + out.size());
            }

            @Override
            public void onProgress(long completedBytes) {
            }

            @Override
            public void onCompleted(String mediaSid) {
            }

            @Override
            public void onStarted() {
                events.add("download");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        // A call with false downloads and reports the data (3 bytes) but leaves nothing that the
        // next call reuses.
        ChatMessageViewBase.loadMedia(context, message, callback, false);
        TestEnv.waitFor(() -> events.size() == 2);
        // The first call with true still downloads, then reports ready.
        ChatMessageViewBase.loadMedia(context, message, callback, true);
        TestEnv.waitFor(() -> events.size() == 4);
        // A repeated call with true reports ready without a download, because the data now comes
        // from the cache.
        ChatMessageViewBase.loadMedia(context, message, callback, true);
        TestEnv.waitFor(() -> events.size() == 5);
        assertEquals(List.of("download", "ready 3", "download", "ready 3", "ready 3"), events);
    }

    /** Taps the chat button of the machine's home once it is ready and opens the chat it starts. */
    private static ActivityController<ChatActivity> openChat(UnitHomeEventActivity unitHome) {
        View button = unitHome.findViewById(R.id.floatingActionButton);
        // The chat button gets its click listener only once the home screen is ready, so the test
        // waits for it.
        TestEnv.waitFor(button::hasOnClickListeners);
        button.performClick();
        // The ChatActivity is built from the intent the app started, so its extras are exactly
        // what the app passed.
        Intent open = shadowOf(unitHome).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, open).setup();
    }

    /** ben (user 1002) with his own chat client, joined to the machine's channel, which he creates. */
    private static Channel otherUserInChannel() {
        // The friendly name that the typing notice shows for this identity.
        ChatStore.setFriendlyName("1002", "Ben Holm");
        return TestEnv.chatAs("chat:1002", CHANNEL);
    }

    private static void send(Channel channel, String body) {
        // await blocks until the SDK's callback returns the sent message, so messages arrive in
        // the order they are sent.
        TestEnv.<Message>await(l -> channel.getMessages().sendMessage(Message.options().withBody(body), l));
    }

    private static void sendMedia(Channel channel, byte[] data, String type, String name) {
        TestEnv.<Message>await(l -> channel.getMessages().sendMessage(
                Message.options().withMedia(new ByteArrayInputStream(data), type).withMediaFileName(name), l));
    }

    /** Every row of the chat list, bound as the list binds it. */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a fresh holder bound off screen, so rows outside the visible area can
            // be inspected as well.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            // The message view is the first child of the holder's FrameLayout.
            rows.add(((FrameLayout) holder.itemView).getChildAt(0));
        }
        return rows;
    }

    private static int side(View row) {
        // Only the horizontal gravity bits are kept, so START and END compare correctly whatever
        // the vertical gravity is.
        return ((LinearLayout) row).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    private static String body(View row) {
        // Text rows and file rows both put their text in messageBody.
        return ((TextView) row.findViewById(R.id.messageBody)).getText().toString();
    }
}
