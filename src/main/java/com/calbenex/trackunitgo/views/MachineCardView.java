package com.calbenex.trackunitgo.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.DisplayFormatter;
import com.calbenex.trackunitgo.helpers.ImageLoadHelper;
import com.calbenex.trackunitgo.helpers.MachineDisplayUtils;
import com.calbenex.trackunitgo.helpers.UnitConverter;
import com.calbenex.trackunitgo.helpers.UserSession;

import app.api.FleetMachinesQuery;
import app.api.MachineData.MachineInfo;
import app.resources.models.MachineItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A machine row: image, name, brand/model/category, city and distance coloured by the live state,
 * an optional criticality stripe and an optional last chat message.
 */
public class MachineCardView extends FrameLayout {
    private final View criticality;
    private final ImageView image;
    private final TextView name;
    private final TextView details;
    private final TextView location;
    private final View message;

    public MachineCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_machine_card, this, true);
        criticality = findViewById(R.id.machineCardCriticality);
        image = findViewById(R.id.machineCardImage);
        name = findViewById(R.id.machineCardName);
        details = findViewById(R.id.machineCardDetails);
        location = findViewById(R.id.machineCardLocation);
        message = findViewById(R.id.machineCardMessage);
    }

    /**
     * A GraphQL machine row; its criticality colours the stripe.
     */
    public void bind(Context context, FleetMachinesQuery.MachineListItem item) {
        MachineInfo info = item.fragments().machineInfo();
        bindMachineDetails(UserSession.getUnitConverter(), info.unit().id(), info.name(), info.brand(),
                info.category(), info.model(), info.linkImage(), null, null, null);
        String rawCriticality = info.criticality() != null ? info.criticality().getRawValue() : null;
        criticality.setBackgroundColor(ContextCompat.getColor(context, MachineDisplayUtils.getCriticalityColor(rawCriticality)));
    }

    /**
     * A nearby machine with its distance, city and state.
     */
    public void bindMachine(UnitConverter converter, MachineItem machine) {
        MachineItem.Details d = machine.getAsset().getMachine().getDetails();
        bindMachineDetails(converter, d.getMachineId(), d.getName(), d.getBrand(), d.getCategory(), d.getModel(),
                d.getLinkImage(), machine.getDistance(), machine.getAddressCity(), machine.getUnitState());
    }

    /**
     * machineId 0 means the machine is unknown, and the name then reads "not available". distance
     * (km), city and unitState may be null, and are then left out.
     */
    public void bindMachineDetails(UnitConverter converter, int machineId, String name, String brand, String category,
                                   String model, String linkImage, Double distance, String city, String unitState) {
        criticality.setBackgroundColor(Color.TRANSPARENT);
        this.name.setText(machineId != 0 ? name : getContext().getString(R.string.general_not_available_text));
        details.setText(join(brand, model, category));

        if (TextUtils.isEmpty(linkImage)) {
            image.setImageDrawable(null);
        } else {
            ImageLoadHelper.loadImage(getContext(), image, linkImage);
        }

        location.setText(join(city, distance != null ? DisplayFormatter.formatDistance(converter.convertDistance(distance)) : null));
        location.setTextColor(getStatusColor(getContext(), unitState));
    }

    /**
     * The colour of a machine state: the colour resource MachineDisplayUtils names, grey without a state.
     */
    public static int getStatusColor(Context context, String unitState) {
        return unitState != null ? ContextCompat.getColor(context, context.getResources().getIdentifier(
                MachineDisplayUtils.getStatusColorName(unitState), "color", context.getPackageName())) : Color.GRAY;
    }

    /**
     * Shows the latest chat message under the machine; a null date shows no date.
     */
    public void setLastMessage(String sender, String text, Date date) {
        message.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.machineCardSender)).setText(sender);
        ((TextView) findViewById(R.id.machineCardText)).setText(text);
        ((TextView) findViewById(R.id.machineCardDate)).setText(date != null ? DateUtils.formatDateTime(getContext(),
                date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME) : "");
    }

    private static String join(String... parts) {
        List<String> present = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                present.add(part);
            }
        }
        return TextUtils.join(" · ", present);
    }
}
