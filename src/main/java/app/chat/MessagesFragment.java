/*
 * Loads the most recent chat activity and shows it as a sectioned list of machine cards. The list
 * has messages with follow state 1 under one header and all other messages under another. Header
 * rows are plain Message objects with item type 0, and message rows have item type 1. The
 * adapter's view-type listener turns these into header or card layouts. showResults sets
 * followedCount while building the list, and the header binder later reads it to pick each
 * header's title and count. Each card reads machine and live-unit details from Realm by the
 * message's unit id. Tapping a card opens that unit's chat.
 */
package app.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.AnalyticsEvent;
import com.calbenex.trackunitgo.helpers.AnalyticsScreen;
import com.calbenex.trackunitgo.helpers.AnalyticsTracker;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.calbenex.trackunitgo.helpers.DateFormatter;
import com.calbenex.trackunitgo.helpers.EmptyStateHelper;
import com.calbenex.trackunitgo.helpers.EventNavigator;
import com.calbenex.trackunitgo.helpers.LocalizedStrings;
import com.calbenex.trackunitgo.helpers.RealmProvider;
import com.calbenex.trackunitgo.services.ServiceHandler;
import com.calbenex.trackunitgo.services.realm.models.RealmLiveUnit;
import com.calbenex.trackunitgo.services.realm.models.RealmMachine;
import com.calbenex.trackunitgo.services.response.NewChatActivityResponse;
import com.calbenex.trackunitgo.views.MachineCardView;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.base.AbstractInstant;

public class MessagesFragment extends BaseListFragment<NewChatActivityResponse.Message> {
    /**
     * The number of followed messages in the current list. It is written by showResults before
     * adapter.addAll, so header rows bound after that see the new value.
     */
    private int followedCount;

    /**
     * Appends a blank Message marked with item type 0. The adapter treats it as a header row, and
     * the header binder fills in its title.
     */
    private void addFollowedHeader(List<NewChatActivityResponse.Message> list) {
        NewChatActivityResponse.Message message = new NewChatActivityResponse.Message();
        message.setItemType(0);
        list.add(message);
    }

    @Override
    void onIndexSelected(int index) {

    }

    @Override
    protected void loadData(boolean reset) {
        // Always requests the first 20 activities. The reset flag is not used, so each load
        // replaces the list rather than adding a page.
        ServiceHandler.loadNewActivities(0, 20, new ServiceHandler.OnResponseListener<NewChatActivityResponse>() {
            @Override
            public void onSuccess(NewChatActivityResponse response) {
                // If the response arrives after the fragment has left its activity, all UI work is
                // skipped.
                if (!isAdded()) {
                    return;
                }

                showResults(response.getChannelMetadata());
                // showResults has already turned a null list into the error state. Only a non-null
                // list can be sized here.
                if (response.getChannelMetadata() != null) {
                    updateEmptyState(response.getChannelMetadata().size() == 0, false);
                }
                hideLoading();
            }

            @Override
            public void onError(Throwable error) {
                if (!isAdded()) {
                    return;
                }

                // A failed request shows the error version of the empty state, not the plain "no
                // messages" version.
                updateEmptyState(true, true);
                hideLoading();
            }
        });
    }

    @Override
    protected void showResults(List<NewChatActivityResponse.Message> result) {
        if (result != null && adapter != null) {
            // The adapter is emptied before rebuilding, so headers and messages from an earlier
            // load never pile up.
            adapter.clear(true);

            followedCount = 0;

            List<NewChatActivityResponse.Message> followed = new ArrayList<>();
            List<NewChatActivityResponse.Message> other = new ArrayList<>();
            List<NewChatActivityResponse.Message> results = new ArrayList<>();

            for (int i = 0; i < result.size(); ++i) {
                NewChatActivityResponse.Message message = result.get(i);
                // Every incoming message is marked as a data row (type 1). Only the synthetic
                // headers carry type 0.
                message.setItemType(1);
                // A follow state of exactly 1 puts the message in the followed section. Any other
                // value goes to the other section, keeping the server order within each.
                if (message.getFollowState() == 1) {
                    followed.add(message);
                } else {
                    other.add(message);
                }
            }

            followedCount = followed.size();
            boolean showFollowedHeader = followed.size() > 0;

            // The first header is always added, even with no followed messages. In that case the
            // binder titles it as the other-machines section. For example, 3 messages with 2
            // followed give [header, F1, F2, header, O1]. The header at position 0 shows the
            // followed title and "2", and the one at position 3 shows the other title.
            addFollowedHeader(results);
            if (showFollowedHeader) {
                results.addAll(followed);
                // This second header separates followed messages from the rest. It is added only
                // when the followed section exists.
                addFollowedHeader(results);
            }
            results.addAll(other);

            adapter.addAll(results);

            // The empty state depends on the server's count, not the adapter size. With zero
            // messages the adapter still holds one header row.
            updateEmptyState(result.size() == 0,false);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // This branch runs when the list is null or the adapter has not been created yet in
            // onCreateView. Both show the error empty state.
            updateEmptyState(true, true);
            hideLoading();
        }
    }

    @Override
    protected void updateEmptyState(boolean showEmptyState, boolean hasError) {
        // The empty-state view is missing before the view exists, so calls made that early do
        // nothing.
        if (noDataView == null) return;

        // The icon and text are set only when the view is shown. EmptyStateHelper picks the error
        // or the no-messages variant from hasError.
        if (showEmptyState) {
            ((ImageView) noDataView.findViewById(R.id.noDataIcon)).setImageDrawable(EmptyStateHelper.getIcon(hasError, R.drawable.icon_no_messages));
            ((TextView) noDataView.findViewById(R.id.noDataText)).setText(EmptyStateHelper.getText(hasError,
                    LocalizedStrings.getInstance().getString(R.string.fleet_home_tabs_messages_placeholder_title),
                    LocalizedStrings.getInstance().getString(R.string.fleet_home_tabs_messages_placeholder_body)
            ));
        }

        noDataView.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class still runs its view setup, but its returned view is discarded in favour
        // of this fragment's own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        // The adapter gets a header layout and a card layout, followed by a binder for message
        // rows and a binder for header rows.
        adapter = new CalbenexAdapter<NewChatActivityResponse.Message>(
                new ArrayList<NewChatActivityResponse.Message>(),
                R.layout.card_list_header,
                R.layout.card_item_messages_list,
                (holder, message, pos, payloads) -> {

                    // Card views are looked up once per holder and then cached, so recycled
                    // holders skip findViewById.
                    if (!holder.isViewHolderSet()) {
                        holder.setViews(
                                R.id.card_item);
                        holder.setViewHolderSet();
                    }

                    int machineId;
                    String name;
                    String brand;
                    String category;
                    String model;
                    String linkImg;
                    Double distance = null;
                    String city = null;
                    String unitState = null;

                    // The Realm instance is closed when this block ends. Only the plain values
                    // copied into the locals are used after it.
                    try (Realm realm = RealmProvider.getRealm()) {
                        // The unit id arrives as a string but machines are keyed by an int. A
                        // non-numeric id throws NumberFormatException while the row is being
                        // bound.
                        int unitId = Integer.parseInt(message.getUnitId());
                        RealmMachine machine = realm.where(RealmMachine.class).equalTo("unitId", unitId).findFirst();
                        if (machine != null) {
                            machineId = machine.getMachineId();
                            name = machine.getName();
                            brand = machine.getBrand();
                            category = machine.getCategory();
                            model = machine.getModel();
                            linkImg = machine.getLinkImage();

                            // Live position data is keyed by the unit id string, unlike the
                            // machine lookup above. Distance, city and state stay null when no
                            // live unit is stored.
                            RealmLiveUnit liveUnit = realm.where(RealmLiveUnit.class).equalTo("id", message.getUnitId()).findFirst();
                            if (liveUnit != null) {
                                distance = liveUnit.getDistance();
                                city = liveUnit.getAddressCity();
                                unitState = liveUnit.getUnitState();
                            }

                        } else {
                            // If the machine is unknown, the card is bound with id 0 and all
                            // details null, and no live data is looked up.
                            machineId = 0;
                            name = null;
                            brand = null;
                            category = null;
                            model = null;
                            linkImg = null;
                        }
                    }

                    final MachineCardView cardView = (MachineCardView) holder.getView(R.id.card_item);

                    cardView.bindMachineDetails(dataHelper, machineId, name, brand, category, model, linkImg, distance, city, unitState);

                    // A missing sender name becomes an empty string, so the card never receives a
                    // null sender.
                    final String messageSender = message.getSenderFriendlyName() != null ? message.getSenderFriendlyName() : "";
                    String messageText = message.getMessageText();
                    final String messageType = ChatManager.getInstance().getMessageType(messageText, false);
                    switch (messageType) {
                        // Media messages show a fixed "Media file" label instead of their raw
                        // body. Every other type shows the message text unchanged.
                        case "twilio_media":
                            messageText = "Media file";
                            break;
                        default:
                            messageText = message.getMessageText();
                            break;
                    }

                    // If the created timestamp cannot be parsed, the card gets a null date.
                    final AbstractInstant date = DateFormatter.parseDateTime(message.getCreated());
                    cardView.setLastMessage(messageSender, messageText, (date != null)? date.toDate(): null);

                    cardView.setOnClickListener(v -> {
                        AnalyticsTracker.trackSimpleAction(AnalyticsScreen.Messages, AnalyticsEvent.ChatClicked);

                        // The unit id is parsed again at click time because the value from binding
                        // was local to the Realm block.
                        int unitId = Integer.parseInt(message.getUnitId());

                        // The chat screen receives the numeric unit id, the channel id and
                        // "messages" as the screen it was opened from.
                        EventNavigator.openChat(getActivity(), (bundle) -> {
                            bundle.putExtra("UNIT_ID", unitId);
                            bundle.putExtra("CHAT_MESSAGE_ID", message.getChannelId());
                            bundle.putExtra("TRIGGERED_FROM", "messages");
                        });
                    });
                }, (holder, pos) -> {
                    final TextView itemHeader = holder.itemView.findViewById(R.id.item_header_title);
                    final TextView itemHeaderAmount = holder.itemView.findViewById(R.id.item_header_amount);

                    // With followed messages the first header is the followed section, the second the others
                    if (MessagesFragment.this.followedCount > 0) {
                        itemHeader.setText(LocalizedStrings.getInstance().getString((pos == 0) ? R.string.messages_sections_followed_by_me_title : R.string.messages_sections_other_machines_title));
                        // Only the followed header shows a count. The second header's amount is
                        // cleared, so a recycled holder never keeps a stale number.
                        itemHeaderAmount.setText((pos == 0) ? String.valueOf(MessagesFragment.this.followedCount) : "");
                    } else {
                        // With no followed messages the only header is the one at position 0,
                        // titled as the other-machines section.
                        itemHeader.setText(LocalizedStrings.getInstance().getString(R.string.messages_sections_other_machines_title));
                        itemHeaderAmount.setText("");
                    }
                }
        );

        // Returns 0 for header rows and 1 for message rows, matching the item types set in
        // addFollowedHeader and showResults.
        adapter.addItemViewTypeListener((position, messageItem) -> {
            boolean hasHeader = messageItem.getItemType() == 0;
            return hasHeader ? 0 : 1;
        });

        return inflater.inflate(R.layout.fragment_new_chat_activity, container, false);
    }
}
