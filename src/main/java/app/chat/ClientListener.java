/*
 * Receives chat client events for one ChatFragment and channel name. Connection state toggles the
 * fragment's loading view, errors are logged and shown in an indefinite snackbar, and once the
 * client is ready it looks up the channel and passes the result to a JoinListener. Channel add,
 * delete and join events are ignored.
 */
package app.chat;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;

import timber.log.Timber;

class ClientListener implements ChatManager.ChatEventListener {
    final ChatFragment chatFragment;
    final String channelName;

    ClientListener(ChatFragment chatFragment, String channelName) {
        this.chatFragment = chatFragment;
        this.channelName = channelName;
    }

    @Override
    public void onConnectionStateChange(ChatClient.ConnectionState state) {
        // Only CONNECTED hides the loading view; the four pending or failure states show it, and
        // any other state leaves it unchanged.
        switch (state) {
            case CONNECTED:
                chatFragment.loadingView.setVisibility(View.GONE);
                break;
            case CONNECTING:
            case DISCONNECTED:
            case DENIED:
            case FATAL_ERROR:
                chatFragment.loadingView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        Timber.e(errorInfo.getMessage());
        Snackbar.make(chatFragment.recyclerView, "connectToServer error: " + errorInfo.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
    }

    @Override
    public void onChannelAdded(Channel channel) {
    }

    @Override
    public void onChannelDeleted(Channel channel) {
    }

    @Override
    public void onChannelJoined(Channel channel) {
    }

    @Override
    public void onClientReady(ChatClient chatClient) {
        // An already joined channel needs no further work; if reading its status throws
        // IllegalStateException, the exception is ignored and the lookup goes ahead.
        try {
            if (chatFragment.channel != null && chatFragment.channel.getStatus() == Channel.ChannelStatus.JOINED) {
                return;
            }
        } catch (IllegalStateException e) {
        }


        chatFragment.chatClient.getChannel(channelName, new JoinListener(this));
    }
}
