/*
 * Handles the channel lookup started by ClientListener: a fetched channel is joined when its
 * status is not JOINED and only given listeners when it is, and a failed lookup is logged and
 * followed by creating the channel under the same name.
 */
package app.chat;

import com.calbenex.trackunitgo.helpers.ChatManager;
import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;

import timber.log.Timber;

class JoinListener implements ChatManager.ResultCallback<Channel> {
    final ClientListener clientListener;

    JoinListener(ClientListener clientListener) {
        this.clientListener = clientListener;
    }

    @Override
    public void onSuccess(Channel result) {
        if (result.getStatus() != Channel.ChannelStatus.JOINED) {
            clientListener.chatFragment.subscribeChannel(result);
        } else {
            clientListener.chatFragment.openChannel(result);
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        Timber.e(errorInfo.getMessage());
        clientListener.chatFragment.createChannel(clientListener.channelName, clientListener.channelName);
    }
}
