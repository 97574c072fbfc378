/*
 * Fills a service-event row from one of three service kinds: calendar, mileage, or running hours
 * for every other event type. bindEventResponse chooses the input source, hands it to
 * ServiceStatusMapper's matching report method, and that method's callback passes the computed
 * numbers on to setRows, which writes a header and three label/value rows. The input's overdue
 * flag decides the first row's label and colour. The layout is inflated once in the constructor;
 * each callback then rewrites every label and value.
 */
package com.calbenex.trackunitgo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.DisplayFormatter;
import com.calbenex.trackunitgo.helpers.ServiceStatusMapper;
import com.calbenex.trackunitgo.helpers.ServiceType;
import com.calbenex.trackunitgo.services.response.EventResponse;
import com.calbenex.trackunitgo.services.response.GetUnitServicesResponse;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueCalendar;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueHour;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueKm;

/**
 * A service event: how far the machine is from (or past) its service point, its current value and
 * the service point, by calendar, running hours or mileage.
 */
public class ServiceItemView extends LinearLayout {

    /**
     * The rows are inflated straight into this view (attachToRoot true), so vertical orientation
     * stacks them, and every id that setRows looks up must exist in view_service_item.
     */
    public ServiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_service_item, this, true);
    }

    /**
     * The values come from the unit's own service record when one is given, otherwise from the
     * event's payload. A payload that does not fit the service type throws.
     */
    public void bindEventResponse(EventResponse eventResponse, GetUnitServicesResponse.UnitService unitService) throws Exception {
        // Captured once so the callback lambdas below can use it.
        Context context = getContext();
        // Only CALENDAR and KM get their own branch; any other result of fromEventType is shown as
        // a running-hours service.
        ServiceType type = ServiceType.fromEventType(eventResponse.getType());
        // The calendar branch may hide the third row, so it is made visible again first; otherwise
        // a recycled view would keep it hidden for a mileage or hours event.
        findViewById(R.id.serviceItemThird).setVisibility(View.VISIBLE);

        if (type == ServiceType.CALENDAR) {
            // A unit's own service record takes precedence over the event payload; the cast of
            // getData is where a payload of another kind fails, with a ClassCastException.
            ServiceStatusMapper.ServiceOverdueCalendarInput input = unitService != null ? ServiceStatusMapper.fromUnitService(unitService)
                    : ServiceStatusMapper.fromOverdueCalendar((ServiceOverdueCalendar) eventResponse.getData());
            ServiceStatusMapper.reportCalendarService(input, (formattedDate, daysLeft, formattedExpectedDate) -> {
                // daysLeft is shown as a plain number in the first value, the service date in the
                // second row and the expected date in the third.
                setRows(R.string.service_type_date_header, input.isOverdue(), context.getString(R.string.service_type_date_extended_uom), String.valueOf(daysLeft),
                        context.getString(R.string.service_item_service_at_label), formattedDate,
                        context.getString(R.string.service_item_expected_label), formattedExpectedDate);
                // Runs after setRows, so the third row keeps its texts but disappears when the
                // mapper gives no expected date.
                findViewById(R.id.serviceItemThird).setVisibility(formattedExpectedDate != null ? View.VISIBLE : View.GONE);
            });
        } else if (type == ServiceType.KM) {
            ServiceStatusMapper.ServiceOverdueKmInput input = unitService != null ? ServiceStatusMapper.mileageInputFromUnit(unitService)
                    : ServiceStatusMapper.mileageInputFromOverdue((ServiceOverdueKm) eventResponse.getData());
            // Read once and used both as the unit in the first row's label and as the second row's
            // label.
            String unit = DisplayFormatter.getDistanceUnit(context);
            // Values are rounded to whole units; for example a difference of 199.6 shows as "200"
            // and 1200.4 as "1200".
            ServiceStatusMapper.reportMileageInput(input, (current, difference, service, unitOfMeasure) ->
                    setRows(R.string.service_type_mileage_header, input.isOverdue(), unit, String.valueOf(Math.round(difference)),
                            unit, String.valueOf(Math.round(current)),
                            context.getString(R.string.service_item_service_at_label), String.valueOf(Math.round(service))));
        } else {
            // Unlike the mileage branch, hour values go through String.valueOf unrounded, so they
            // appear exactly as the mapper passes them.
            ServiceStatusMapper.ServiceOverdueHourInput input = unitService != null ? ServiceStatusMapper.hoursInputFromUnit(unitService)
                    : ServiceStatusMapper.hoursInputFromOverdue((ServiceOverdueHour) eventResponse.getData());
            ServiceStatusMapper.reportHoursInput(input, (currentHours, hoursDifference, serviceHours) ->
                    setRows(R.string.service_type_hour_header, input.isOverdue(), context.getString(R.string.service_type_hour_header), String.valueOf(hoursDifference),
                            context.getString(R.string.service_type_hour_extended_uom), String.valueOf(currentHours),
                            context.getString(R.string.service_item_service_at_label), String.valueOf(serviceHours)));
        }
    }

    /**
     * The first row is "<unit> until next service", or "Overdue" in the overdue colour.
     */
    private void setRows(int header, boolean overdue, String firstUnit, String first, String secondLabel, String second,
                         String thirdLabel, String third) {
        // The %@ placeholder in the until-next format is replaced by plain string replacement, not
        // by String.format, so the unit text is inserted literally.
        Context context = getContext();
        ((TextView) findViewById(R.id.serviceItemHeader)).setText(header);
        ((TextView) findViewById(R.id.serviceItemFirstLabel)).setText(overdue ? context.getString(R.string.service_item_overdue_label)
                : context.getString(R.string.service_type_until_next_format).replace("%@", firstUnit));
        TextView firstValue = findViewById(R.id.serviceItemFirstValue);
        firstValue.setText(first);
        // The colour is set in both cases so that a view reused for a service that is no longer
        // overdue drops the overdue colour.
        firstValue.setTextColor(overdue ? ContextCompat.getColor(context, R.color.overdue_service) : ContextCompat.getColor(context, R.color.defaultTextColor));
        ((TextView) findViewById(R.id.serviceItemSecondLabel)).setText(secondLabel);
        ((TextView) findViewById(R.id.serviceItemSecondValue)).setText(second);
        ((TextView) findViewById(R.id.serviceItemThirdLabel)).setText(thirdLabel);
        ((TextView) findViewById(R.id.serviceItemThirdValue)).setText(third);
    }
}
