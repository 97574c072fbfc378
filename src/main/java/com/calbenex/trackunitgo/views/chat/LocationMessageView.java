/*
 * Builds the chat bubble for a shared location. The JSON body, taken from an explicit string or
 * from the chat message, is parsed with Gson into LocationMessage. The bubble shows the creation
 * time, the author and an embedded Google map. The MapView gets its onCreate and onResume calls
 * directly at creation. Once the map is ready it is made square and, when both coordinates are
 * present, it gets a marker titled with the address and a camera centred on it. Taps on the bubble
 * go to the optional listener, and a null message yields a hidden view.
 */
package com.calbenex.trackunitgo.views.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.ChatManager;
import com.calbenex.trackunitgo.services.chat.models.LocationMessage;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;
import com.twilio.chat.UserDescriptor;

public class LocationMessageView extends ChatMessageViewBase {
    public static View create(final Context context, final Message message, LocationMessageListener listener) {
        return createFromBody(context, message, null, listener);
    }

    public static View createFromBody(final Context context, final Message message, final String messageBody, final LocationMessageListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View locationMessageView = inflater.inflate(R.layout.viewholder_chat_message_location, null, false);
        if(message != null) {
            Gson gson = new Gson();

            // An empty or null messageBody falls back to the stored message body.
            final LocationMessage locationMessage = gson.fromJson(TextUtils.isEmpty(messageBody) ? message.getMessageBody() : messageBody, LocationMessage.class);
            TextView messageTimeTextView = (TextView) locationMessageView.findViewById(R.id.messageTime);

            messageTimeTextView.setText(formatDateTime(message.getDateCreated()));

            final TextView creator = (TextView) locationMessageView.findViewById(R.id.messageCreator);

            lookupAuthor(message, new ChatManager.MemberUserCallback() {
                @Override
                public void onSuccess(UserDescriptor userDescriptor) {
                    creator.setText(userDescriptor.getFriendlyName());
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    creator.setText(message.getAuthor());
                }
            });

            final MapView mapView = (MapView) locationMessageView.findViewById(R.id.mapImageView);
            // MapView needs its lifecycle methods forwarded before it draws. A null bundle means
            // no saved state is restored.
            mapView.onCreate(null);
            mapView.onResume();

            // getMapAsync returns at once and the callback runs later, so locationMessage and
            // mapView are final so that the callback can capture them.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    MapsInitializer.initialize(context);

                    LatLng position = null;
                    Double lat = null;
                    Double lng = null;

                    mapView.setClickable(false);

                    // Make the map square once its width is known
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on the first layout pass, so the height
                            // is set only once.
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            ViewGroup.LayoutParams params = mapView.getLayoutParams();
                            // Height is set equal to the measured width: a map 720 px wide becomes
                            // 720 px tall.
                            params.height = mapView.getMeasuredWidth();
                            mapView.setLayoutParams(params);
                        }
                    });

                    // Coordinates arrive as strings. An empty or null one stays null, and then no
                    // marker is placed.
                    if(!TextUtils.isEmpty(locationMessage.getLocation().getLat())) {
                        lat = Double.valueOf(locationMessage.getLocation().getLat());
                    }

                    if(!TextUtils.isEmpty(locationMessage.getLocation().getLon())) {

                        lng = Double.valueOf(locationMessage.getLocation().getLon());
                    }

                    // The marker and camera move need both lat and lng. Otherwise the map keeps
                    // its default camera.
                    if(lat != null && lng != null) {
                        position = new LatLng(lat, lng);
                        // A null address gives the marker an empty title. Otherwise the address
                        // object's toString is used.
                        googleMap.addMarker(new MarkerOptions().position(position).title(locationMessage.getLocation().getAddress() != null ? locationMessage.getLocation().getAddress().toString() : ""));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
                    }
                }
            });

            locationMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTap();
                    }
                }
            });
        }
        else {
            // A null message leaves the inflated layout in place but hidden.
            locationMessageView.setVisibility(View.GONE);
        }

        return locationMessageView;
    }

    public interface LocationMessageListener {
        void onTap();
    }
}
