/*
 * Fills one row of an event list from either of two event shapes: a GraphQL EventModel.Event
 * through bindEvent, or an EventResponse with an Int type code through bindEventResponse. Each
 * binder registers its views on the holder once and resets the shared views to a default layout.
 * It then picks the icon, labels and texts for the event type, and finally sets a click listener
 * that opens that type's detail screen through EventNavigator. An unmatched type, or any exception
 * while binding the type, switches the row to an unsupported layout with the error container
 * shown. Text helpers resolve strings through LocalizedStrings, and the criticality helpers map
 * the raw criticality string to a label and drawable.
 */
package com.calbenex.trackunitgo.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.graphql.queries.EventModel
import com.terberg.trackunitgo.R
import com.calbenex.trackunitgo.activities.BaseEventDetailActivity
import com.calbenex.trackunitgo.apollo.type.MachineEventType
import com.calbenex.trackunitgo.services.response.EventResponse
import com.calbenex.trackunitgo.services.response.models.Alert
import com.calbenex.trackunitgo.services.response.models.DamageReport
import com.calbenex.trackunitgo.services.response.models.FailedPrecheck
import com.calbenex.trackunitgo.services.response.models.ICanError
import com.calbenex.trackunitgo.views.ServiceItemView
import com.calbenex.trackunitlib.widgets.CalbenexAdapter
import com.calbenex.trackunitlib.widgets.CalbenexTextView
import timber.log.Timber

/**
 * Binds event list rows into recycled CalbenexViewHolder rows. bindEvent takes the GraphQL
 * EventModel.Event, and bindEventResponse takes an EventResponse whose type is an Int. Both reset
 * every view they toggle before branching on the type, so state left by a previous row does not
 * carry over.
 */
object EventViewBinder {
    /**
     * Uses the enum constant's name as the alarm type key, so the lookup and the fallback are
     * exactly those of getAlarmTypeText.
     */
    @JvmStatic
    fun getAlertTypeText(alertEventType: AlertEventType): String {
        return getAlarmTypeText(alertEventType.name)
    }

    @JvmStatic
    fun getAlarmTypeText(alarmType: String?): String {
        var resultMessage: String
        // Looks up a key built from the raw type; for example, "FOO" looks up
        // "event_type.alert.alarmtype.FOO". A non-empty result is returned as is.
        if (alarmType != null) {
            resultMessage =
                LocalizedStrings.getInstance().getString("event_type.alert.alarmtype.$alarmType")
            if (resultMessage.isNotEmpty()) {
                return resultMessage
            }
        }

        // Reached for a null type or an empty lookup result. The raw value is appended in
        // parentheses, and a null type shows as "(null)" through Kotlin string templating.
        resultMessage =
            (LocalizedStrings.getInstance()
                .getString(R.string.event_type_alert_alarmtype_unknown)) + " ($alarmType)"
        return resultMessage
    }

    @JvmStatic
    fun getEventTypeText(type: EventType): String {
        // SERVICE_HOUR and SERVICE_HOUR2 share one text. Every EventType not listed falls to the
        // unknown-type title.
        return when (type) {
            EventType.DAMAGEREPORT -> LocalizedStrings.getInstance()
                .getString(R.string.event_type_issue_text)

            EventType.ALERT -> LocalizedStrings.getInstance()
                .getString(R.string.event_type_alert_text)

            EventType.DISMISS -> LocalizedStrings.getInstance()
                .getString(R.string.event_type_dismiss_text)

            EventType.CAN_ERROR -> LocalizedStrings.getInstance()
                .getString(R.string.event_type_can_error_text)

            EventType.FLUCTUATING_CAN_ERROR -> LocalizedStrings.getInstance()
                .getString(R.string.event_type_fluctuating_can_error_text)

            EventType.MACHINE_FAULT -> LocalizedStrings.getInstance()
                .getString(R.string.event_type_machine_fault_error_text)

            EventType.PRECHECK -> LocalizedStrings.getInstance()
                .getString(R.string.event_type_failed_precheck_text)

            EventType.SERVICE_CALENDER -> LocalizedStrings.getInstance()
                .getString(R.string.event_type_service_calendar_text)

            EventType.SERVICE_HOUR, EventType.SERVICE_HOUR2 -> LocalizedStrings.getInstance()
                .getString(R.string.event_type_service_hour_text)

            EventType.SERVICE_KM -> LocalizedStrings.getInstance()
                .getString(R.string.event_type_service_km_text)

            else -> LocalizedStrings.getInstance()
                .getString(R.string.machine_home_events_unknown_eventtype_title)
        }
    }

    @JvmStatic
    fun getCriticalityBackground(context: Context, criticality: String): Drawable? {
        // Only "CRITICAL" and "MEDIUM" get their own drawable. Any other string, including "LOW"
        // and "NONE", gets the low background. The match is case-sensitive, so "critical" also
        // maps to low.
        val background = when (criticality) {
            "CRITICAL" -> R.drawable.event_top_background_critical
            "MEDIUM" -> R.drawable.event_top_background_medium
            else -> R.drawable.event_top_background_low
        }

        return ContextCompat.getDrawable(context, background)
    }

    @JvmStatic
    @SuppressLint("SetTextI18n")
    fun bindEvent(
        context: Context,
        vh: CalbenexAdapter.CalbenexViewHolder<*>,
        eventResponse: EventModel.Event,
        eventActiveOverlay: Drawable?,
        eventDismissedOverlay: Drawable?
    ) {
        // Views are registered on the holder only on its first bind; later binds of a recycled
        // holder reuse them through getView. This list has no first_value_label or first_value,
        // and this binder never touches those views.
        if (!vh.isViewHolderSet) {
            vh.setView(R.id.eventId)
            vh.setView(R.id.eventBodyTopContainer)
            vh.setView(R.id.serviceItemView)
            vh.setView(R.id.eventBodyBottomContainer)
            vh.setView(R.id.errorContainer)
            vh.setView(R.id.arrowChevron)
            vh.setView(R.id.eventTime)
            vh.setView(R.id.eventIcon)
            vh.setView(R.id.eventType)
            vh.setView(R.id.eventState)
            vh.setView(R.id.canDetails)
            vh.setView(R.id.firstContainer)
            vh.setView(R.id.second_value_label)
            vh.setView(R.id.second_value)
            vh.setView(R.id.eventOverlay)
            vh.setViewHolderSet()
        }

        val eventId = vh.getView(R.id.eventId) as TextView
        eventId.text = String.format("ID: %s", BaseEventDetailActivity.getEventId(eventResponse.eventId))

        val eventBodyTopContainer = vh.getView(R.id.eventBodyTopContainer) as View
        val serviceItemView = vh.getView(R.id.serviceItemView) as ServiceItemView
        // These defaults are set on every bind because the holder may still carry the layout of a
        // different event type. The service view is hidden, the bottom body and arrow are shown,
        // and the error container and CAN details are hidden.
        serviceItemView.visibility = View.GONE

        val eventBodyBottomContainer: View = vh.getView(R.id.eventBodyBottomContainer)
        eventBodyBottomContainer.visibility = View.VISIBLE

        val errorContainer = vh.getView(R.id.errorContainer) as View
        errorContainer.visibility = View.GONE
        val arrowImageView = vh.getView(R.id.arrowChevron) as View
        arrowImageView.visibility = View.VISIBLE

        val eventTime = vh.getView(R.id.eventTime) as TextView
        val eventImage = vh.getView(R.id.eventIcon) as ImageView
        val eventType = vh.getView(R.id.eventType) as TextView
        val eventState = vh.getView(R.id.eventState) as TextView

        val canDetails = vh.getView(R.id.canDetails) as View
        canDetails.visibility = View.GONE
        val firstValueLayout = vh.getView(R.id.firstContainer) as View
        // The first value line is hidden on every bind here, and no branch below shows it again.
        firstValueLayout.visibility = View.GONE
        val labelTextView = vh.getView(R.id.second_value_label) as TextView
        val valueTextView = vh.getView(R.id.second_value) as TextView
        val dt = DateFormatter.formatModelEventTime(eventResponse.timeOn)
        eventTime.text = dt
        // A null status counts as not dismissed, so the active overlay is used.
        val isDismissed = eventResponse.status?.dismissed ?: false
        setOverlay(vh, isDismissed, eventDismissedOverlay, eventActiveOverlay)
        // When criticality is null, this call sets neither the state label nor the top background.
        eventResponse.criticality?.let {
            setCriticality(context, eventState, it.rawValue)
            eventBodyTopContainer.background = getCriticalityBackground(context, it.rawValue)
        }

        // Cleared first so that a null description leaves the value empty rather than showing the
        // text of the row bound before.
        valueTextView.text = ""
        eventResponse.description?.let { valueTextView.text = it.trim() }

        // The header text comes from the EventType mapping, while the icon and label below switch
        // on the MachineEventType directly.
        val type = EventType.fromEventType(eventResponse.type)
        eventType.text = getEventTypeText(type)
        var showUnsupportedType = false

        // Exceptions from any branch or from setting the listener are logged, and they turn the
        // row into the unsupported layout.
        try {
            when(eventResponse.type) {
                MachineEventType.DAMAGE_REPORT -> {
                    eventImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_event_damagereport
                        )
                    )
                    labelTextView.text = LocalizedStrings.getInstance().getString(R.string.issue_labels_description_text)
                }
                MachineEventType.PRE_CHECK -> {
                    eventImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_event_precheck
                        )
                    )
                    labelTextView.text = LocalizedStrings.getInstance().getString(R.string.event_details_general_check_name_text)
                }
                MachineEventType.CAN_ERROR, MachineEventType.FLUCTUATING_CAN_ERROR, MachineEventType.MACHINE_FAULT -> {
                    eventImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_event_can_error
                        )
                    )
                    labelTextView.text = LocalizedStrings.getInstance().getString(R.string.event_details_general_interpretation_text)
                }
                MachineEventType.ALERT -> {
                    eventImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_event_can_error
                        )
                    )
                    // Alerts get no chevron, and the click handler below has no alert branch.
                    // INVISIBLE keeps the chevron's space so the row does not shift.
                    arrowImageView.visibility = View.INVISIBLE
                    labelTextView.text = LocalizedStrings.getInstance().getString(R.string.issue_labels_description_text)
                }
                MachineEventType.SERVICE_HOUR, MachineEventType.SERVICE_HOUR2, MachineEventType.SERVICE_CALENDAR, MachineEventType.SERVICE_KM -> {
                    // The icon changes only when the mapper returns a resource id for the service
                    // type.
                    val eventServiceType = ServiceType.fromMachineEventType(eventResponse.type)
                    val imgId = ServiceStatusMapper.getServiceIcon(eventServiceType)
                    if (imgId != null) {
                        eventImage.setImageDrawable(ContextCompat.getDrawable(context, imgId))
                    }

                    labelTextView.text = LocalizedStrings.getInstance()
                            .getString(R.string.service_details_service_type_header)
                }
                else -> showUnsupportedType = true
            }

            // setOnClickListener replaces any listener from a previous bind, and the lambda reads
            // this event's type and id when clicked. Types without a branch, such as ALERT, do
            // nothing on click.
            vh.itemView.setOnClickListener {
                when(eventResponse.type) {
                    MachineEventType.DAMAGE_REPORT -> EventNavigator.openDamageReportDetails(context, eventResponse.eventId)
                    MachineEventType.PRE_CHECK -> EventNavigator.openPrecheckDetails(context, eventResponse.eventId)
                    MachineEventType.SERVICE_CALENDAR, MachineEventType.SERVICE_KM, MachineEventType.SERVICE_HOUR2, MachineEventType.SERVICE_HOUR -> EventNavigator.openServiceDetails(context, eventResponse.eventId)
                    MachineEventType.CAN_ERROR -> EventNavigator.openCanErrorDetails(context, eventResponse.eventId)
                    MachineEventType.FLUCTUATING_CAN_ERROR -> EventNavigator.openFluctuatingCanErrorDetails(context, eventResponse.eventId)
                    MachineEventType.MACHINE_FAULT -> EventNavigator.openMachineFaultDetails(context, eventResponse.eventId)
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            Timber.d(e)
            // The row may be recycled, so a listener from its last event must not stay.
            vh.itemView.setOnClickListener(null)
            // From here the row takes the same layout as an unmatched type.
            showUnsupportedType = true
        }

        // Overrides the icon and header set above. The label and value texts stay, but the bottom
        // body holding them is hidden. For an unmatched type without an exception, the click
        // listener set above stays in place.
        if (showUnsupportedType) {
            eventImage.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_event_damagereport
                )
            )
            eventType.text = LocalizedStrings.getInstance()
                .getString(R.string.machine_home_events_unknown_eventtype_title)

            eventBodyBottomContainer.visibility = View.GONE
            errorContainer.visibility = View.VISIBLE
            arrowImageView.visibility = View.INVISIBLE
        }
    }

    @JvmStatic
    @SuppressLint("SetTextI18n")
    fun bindEventResponse(
        context: Context,
        vh: CalbenexAdapter.CalbenexViewHolder<*>,
        eventResponse: EventResponse,
        ratioValueColor: Int,
        alertColor: Int,
        eventActiveOverlay: Drawable?,
        eventDismissedOverlay: Drawable?
    ) {
        // Same one-time registration as bindEvent, plus the first value label and value, which
        // this binder fills for failed pre-checks.
        if (!vh.isViewHolderSet) {
            vh.setView(R.id.eventId)
            vh.setView(R.id.eventBodyTopContainer)
            vh.setView(R.id.serviceItemView)
            vh.setView(R.id.eventBodyBottomContainer)
            vh.setView(R.id.errorContainer)
            vh.setView(R.id.arrowChevron)

            vh.setView(R.id.eventTime)
            vh.setView(R.id.eventIcon)
            vh.setView(R.id.eventType)
            vh.setView(R.id.eventState)

            vh.setView(R.id.canDetails)
            vh.setView(R.id.firstContainer)
            vh.setView(R.id.first_value_label)
            vh.setView(R.id.first_value)
            vh.setView(R.id.second_value_label)
            vh.setView(R.id.second_value)
            vh.setView(R.id.eventOverlay)
            vh.setViewHolderSet()
        }

        val eventId = vh.getView(R.id.eventId) as TextView
        eventId.text = String.format("ID: %s", BaseEventDetailActivity.getEventId(eventResponse.eventId))

        val eventBodyTopContainer = vh.getView(R.id.eventBodyTopContainer) as View
        val serviceItemView = vh.getView(R.id.serviceItemView) as ServiceItemView
        serviceItemView.visibility = View.GONE

        val eventBodyBottomContainer: View = vh.getView(R.id.eventBodyBottomContainer)
        eventBodyBottomContainer.visibility = View.VISIBLE

        val errorContainer = vh.getView(R.id.errorContainer) as View
        errorContainer.visibility = View.GONE
        val arrowImageView = vh.getView(R.id.arrowChevron) as View
        arrowImageView.visibility = View.VISIBLE

        val eventTime = vh.getView(R.id.eventTime) as TextView
        val eventImage = vh.getView(R.id.eventIcon) as ImageView
        val eventType = vh.getView(R.id.eventType) as TextView
        val eventState = vh.getView(R.id.eventState) as TextView

        val canDetails = vh.getView(R.id.canDetails) as View
        canDetails.visibility = View.GONE
        val firstValueLayout = vh.getView(R.id.firstContainer) as View
        val firstText = vh.getView(R.id.first_value_label) as TextView
        val firstValueTextView = vh.getView(R.id.first_value) as CalbenexTextView
        // Shown by default here, unlike in bindEvent. Branches 1, 7, 8, 9 and 10 hide it again.
        firstValueLayout.visibility = View.VISIBLE
        val secondText = vh.getView(R.id.second_value_label) as TextView
        val secondValueTextView = vh.getView(R.id.second_value) as TextView
        // Cleared so that branches which set no second value, such as the service types, leave no
        // text from a previous row.
        secondValueTextView.text = ""
        val dt = DateFormatter.formatEventTime(eventResponse.timeOn)
        eventTime.text = dt

        // Criticality is a plain String here, so the label and top background are set on every
        // bind.
        setCriticality(context, eventState, eventResponse.criticality)
        setOverlay(vh, eventResponse.isDismissed, eventDismissedOverlay, eventActiveOverlay)
        eventBodyTopContainer.background = getCriticalityBackground(context, eventResponse.criticality)

        val type = EventType.fromEventType(eventResponse.type)
        eventType.text = getEventTypeText(type)
        var showUnsupportedType = false

        try {
            when (eventResponse.type) {
                // Damage report
                1 -> {
                    eventImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_event_damagereport
                        )
                    )
                    // Hide the first line of details
                    firstValueLayout.visibility = View.GONE
                    secondText.text = LocalizedStrings.getInstance().getString(R.string.issue_labels_description_text)
                    // The cast throws ClassCastException if data holds another model, and the
                    // catch below then shows the unsupported layout.
                    val issueReport = eventResponse.data as DamageReport

                    // If both title and description are set they are joined with " - ", title first
                    val issueDescription = eventResponse.description
                    val issueTitle = issueReport.title

                    var text = ""
                    // Example: title "Dent" and description "Left door" give "Dent - Left door"
                    // under the description label. A title alone gives "Dent" under the title
                    // label, and neither gives an empty value.
                    if (!issueTitle.isNullOrBlank() && !issueDescription.isNullOrBlank()) {
                        text = issueReport.title + " - " + eventResponse.description
                    } else if (!issueTitle.isNullOrBlank()){
                        secondText.text = LocalizedStrings.getInstance().getString(R.string.issue_labels_title_text)
                        text = issueTitle.trim()
                    } else if (!issueDescription.isNullOrBlank()) {
                        text = issueDescription.trim()
                    }

                    secondValueTextView.text = text

                }
                // Failed pre-check
                2 -> {
                    eventImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_event_precheck
                        )
                    )
                    val failedPrecheck = eventResponse.data as FailedPrecheck
                    firstText.text = LocalizedStrings.getInstance().getString(R.string.event_details_general_failed_text)
                    // With 2 failed out of 5 items, "2" is coloured with alertColor, and the " /
                    // 5" part, passed to addText, is coloured with ratioValueColor.
                    firstValueTextView.text = CalbenexTextView.Spannables.addColor(failedPrecheck.precheck.failedAmount.toString(), alertColor)
                    firstValueTextView.addText(CalbenexTextView.Spannables.addColor(" / ${failedPrecheck.precheck.precheckItemsAmount}",ratioValueColor))

                    secondText.text = LocalizedStrings.getInstance().getString(R.string.event_details_general_check_name_text)
                    secondValueTextView.text = eventResponse.description
                }
                // Service events
                3,
                4,
                5,
                6
                    -> {
                    // If no icon is mapped, imgId!! throws and the catch switches the row to the
                    // unsupported layout. Service rows hand their data to serviceItemView and hide
                    // the generic bottom body.
                    val imgId = ServiceStatusMapper.getServiceIcon(ServiceType.fromEventType(eventResponse.type))
                    eventImage.setImageDrawable(ContextCompat.getDrawable(context, imgId!!))
                    serviceItemView.bindEventResponse(eventResponse, null)
                    serviceItemView.visibility = View.VISIBLE
                    eventBodyBottomContainer.visibility = View.GONE

                }
                // CAN error and fluctuating CAN error
                7, 8-> {
                    // canDetails is shown for CAN types and then filled by bindCanError, which
                    // looks up the code views under itemView.
                    canDetails.visibility = View.VISIBLE
                    firstValueLayout.visibility = View.GONE
                    eventImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_event_can_error
                        )
                    )
                    bindCanError(vh.itemView, eventResponse.data as ICanError)

                    secondText.text = LocalizedStrings.getInstance().getString(R.string.event_details_general_interpretation_text)
                    secondValueTextView.text = eventResponse.description
                }
                // Alert
                9 -> {
                    eventImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_event_can_error
                        )
                    )
                    firstValueLayout.visibility = View.GONE
                    val alertData = eventResponse.data as Alert
                    // The value is titled by the alert's typeDescription rather than a fixed
                    // label, passed through getAlarmTypeText with its unknown-type fallback.
                    secondText.text = EventViewBinder.getAlarmTypeText(alertData.typeDescription)
                    secondValueTextView.text = eventResponse.description
                }
                // Machine fault
                10 -> {
                    eventImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_event_can_error
                        )
                    )
                    firstValueLayout.visibility = View.GONE
                    canDetails.visibility = View.VISIBLE
                    bindCanError(vh.itemView, eventResponse.data as ICanError)
                    secondText.text = LocalizedStrings.getInstance().getString(R.string.event_details_general_interpretation_text)
                    secondValueTextView.text = eventResponse.description
                }
                else -> showUnsupportedType = true
            }

            // Each type code opens its detail screen, and codes not listed do nothing. Unlike in
            // bindEvent, alerts (9) are clickable here and keep the chevron.
            vh.itemView.setOnClickListener {
                when (eventResponse.type) {
                    1 -> EventNavigator.openDamageReportDetails(context, eventResponse.eventId)
                    2 -> EventNavigator.openPrecheckDetails(context, eventResponse.eventId)
                    3,
                    4,
                    5,
                    6 -> EventNavigator.openServiceDetails(context, eventResponse.eventId)
                    7 -> EventNavigator.openCanErrorDetails(context, eventResponse.eventId)
                    8 -> EventNavigator.openFluctuatingCanErrorDetails(context, eventResponse.eventId)
                    10 -> EventNavigator.openMachineFaultDetails(context, eventResponse.eventId)
                    9 -> EventNavigator.openAlertDetails(context, eventResponse.eventId)
                }
            }
        } catch (e: Exception) {
            Timber.d(e)
            // The row may be recycled, so a listener from its last event must not stay.
            vh.itemView.setOnClickListener(null)
            showUnsupportedType = true
        }

        // The same fallback as in bindEvent: the icon and header are overridden, the bottom body
        // is hidden and the error container is shown.
        if (showUnsupportedType) {
            eventImage.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_event_damagereport
                )
            )
            eventType.text = LocalizedStrings.getInstance()
                .getString(R.string.machine_home_events_unknown_eventtype_title)

            eventBodyBottomContainer.visibility = View.GONE
            errorContainer.visibility = View.VISIBLE
            arrowImageView.visibility = View.INVISIBLE
        }
    }

    @JvmStatic
    fun bindCanError(parent: View, canError: ICanError) {
        // Each of the four rows is hidden first and shown only when its value is non-null. Numeric
        // codes go through toString, so a source address of 0 shows "0" while null hides the row.
        setFaultCode(parent, R.id.errorTypeSA, R.id.errorSAType, (canError.sourceAddress?.toString()))
        setFaultCode(parent, R.id.errorTypeSPN, R.id.errorSPNType, (canError.suspectParameterNumber?.toString()))
        setFaultCode(parent, R.id.errorTypeFMI, R.id.errorFMIType, (canError.failureModeIdentifier?.toString()))
        setFaultCode(parent, R.id.faultCodeContainer, R.id.errorFaultCode, (canError.faultCode))
    }

    /**
     * correctViewId is the row container that gets toggled, and codeViewId is the TextView inside
     * it that receives the value. Hiding before the null check resets a row left visible by a
     * previous bind. An empty string still counts as a value and shows the row.
     */
    private fun setFaultCode(
        parent: View,
        correctViewId: Int,
        codeViewId: Int,
        value: String?
    ) {
        val correctTypeView = parent.findViewById<View>(correctViewId)
        correctTypeView.visibility = View.GONE

        if (value != null) {
            val codeTypeView = parent.findViewById<TextView>(codeViewId)
            codeTypeView.text = value
            correctTypeView.visibility = View.VISIBLE
        }
    }

    /**
     * The overlay view is accessed with a safe call, so if getView gives null the background is
     * left unchanged. The drawable is chosen by dismissed state from the two passed in.
     */
    private fun setOverlay(
        holder: CalbenexAdapter.CalbenexViewHolder<*>,
        dismissed: Boolean,
        eventDismissedOverlay: Drawable?,
        eventActiveOverlay: Drawable?
    ) {
        val overlay = holder.getView(R.id.eventOverlay)
        overlay?.background = if (dismissed) eventDismissedOverlay else eventActiveOverlay
    }

    /**
     * A null view is ignored. Only "NONE", "LOW", "MEDIUM" and "CRITICAL" change the text and
     * background; any other value changes neither, yet the view is still made visible. NONE gets a
     * blue chip here, although getCriticalityBackground gives it the low top background.
     */
    @JvmStatic
    fun setCriticality(context: Context, view: TextView?, criticality: String) {
        if (view != null) {

            when(criticality) {
                "NONE" -> {
                    view.text = LocalizedStrings.getInstance().getString(R.string.machine_events_criticality_none)
                    val bg = R.drawable.rounded_corners_event_blue
                    view.background = ContextCompat.getDrawable(context, bg)
                }
                "LOW" -> {
                    view.text = LocalizedStrings.getInstance().getString(R.string.machine_events_criticality_low)
                    val bg = R.drawable.rounded_corners_event_grey
                    view.background = ContextCompat.getDrawable(context, bg)
                }
                "MEDIUM" -> {
                    view.text = LocalizedStrings.getInstance().getString(R.string.machine_events_criticality_medium)
                    val bg = R.drawable.rounded_corners_event_yellow
                    view.background = ContextCompat.getDrawable(context, bg)
                }
                "CRITICAL" -> {
                    view.text = LocalizedStrings.getInstance().getString(R.string.machine_events_criticality_critical)
                    val bg = R.drawable.rounded_corners_event_red
                    view.background = ContextCompat.getDrawable(context, bg)
                }
            }

            view.visibility = View.VISIBLE
        }
    }
}
