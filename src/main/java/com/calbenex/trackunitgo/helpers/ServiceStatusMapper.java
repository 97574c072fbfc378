/*
 * Turns service-interval data for calendar dates, operating hours and mileage into values for
 * display callbacks. Each of three response shapes (approved services, unit services and overdue
 * payloads) is wrapped in a small input interface by a from or inputFrom method. A report method
 * then pulls the values, computes the remaining or overrun amount as a non-negative number and
 * hands the result to a callback. Wrappers that hold strings parse them on every getter call, so
 * format errors surface when a report runs, not when the wrapper is built. Overdue state is
 * exposed only through isOverdue, which the report methods do not read.
 */
package com.calbenex.trackunitgo.helpers;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.services.response.GetUnitApprovedServicesResponse;
import com.calbenex.trackunitgo.services.response.GetUnitServicesResponse;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueCalendar;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueHour;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueKm;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class ServiceStatusMapper {

    /**
     * The class keeps no state and all its methods are static, so this instance is never needed to
     * call them.
     */
    public static final ServiceStatusMapper INSTANCE = new ServiceStatusMapper();

    private ServiceStatusMapper() {
    }

    /**
     * getApprovedAt is the point the days are counted from, and getExpectedDate may return null.
     */
    public interface ServiceOverdueCalendarInput {
        boolean isOverdue();

        DateTime getApprovedAt();

        DateTime getShouldBeApprovedAt();

        DateTime getExpectedDate();
    }

    /**
     * Both counts are in whole hours; the unit-service wrapper converts its seconds reading before
     * returning it.
     */
    public interface ServiceOverdueHourInput {
        boolean isOverdue();

        int getServiceHours();

        int getCurrentHours();
    }

    public interface ServiceOverdueKmInput {
        boolean isOverdue();

        double getCurrentKm();

        double getServiceKm();
    }

    /**
     * daysLeft is never negative, so whether the date is already past must come from isOverdue;
     * formattedExpectedDate can be null.
     */
    public interface CalendarServiceCallback {
        void onCalendarInterpreted(String formattedDate, long daysLeft, String formattedExpectedDate);
    }

    public interface HoursServiceCallback {
        void interpreted(int currentHours, int hoursDifference, int serviceHours);
    }

    public interface MileageServiceCallback {
        void interpreted(double currentValue, double difference, double serviceValue, UnitOfMeasure unitOfMeasure);
    }

    /**
     * HOUR, HOUR1 and HOUR2 share the clock icon; any other type returns null, which is why the
     * result is a boxed Integer.
     */
    public static Integer getServiceIcon(ServiceType serviceType) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        int icon;
        switch (serviceType) {
            case KM:
                icon = R.drawable.icon_service_compass;
                break;
            case HOUR1:
            case HOUR2:
            case HOUR:
                icon = R.drawable.icon_service_clock;
                break;
            case CALENDAR:
                icon = R.drawable.icon_service_calendar;
                break;
            default:
                return null;
        }
        return icon;
    }

    /**
     * The same approved-service strings are read as dates here, as whole numbers in
     * hoursInputFromApproved and as decimals in mileageInputFromApproved, so the caller must pick
     * the adapter that matches the service type.
     */
    public static ServiceOverdueCalendarInput fromApprovedService(GetUnitApprovedServicesResponse.ApprovedService approvedService) throws Exception {
        Intrinsics.checkNotNullParameter(approvedService, "approvedService");
        return new ServiceOverdueCalendarInput() {
            @Override
            public boolean isOverdue() {
                return approvedService.isOverdueApproval();
            }

            @Override
            public DateTime getApprovedAt() {
                // The string is parsed again on each call; a value that is not an ISO date-time
                // makes DateTime.parse throw.
                DateTime time = DateTime.parse(approvedService.getApprovedAtValue());
                Intrinsics.checkNotNullExpressionValue(time, "DateTime.parse(approvedService.approvedAtValue)");
                return time;
            }

            @Override
            public DateTime getShouldBeApprovedAt() {
                DateTime time = DateTime.parse(approvedService.getShouldBeApprovedAt());
                Intrinsics.checkNotNullExpressionValue(time, "DateTime.parse(approvedService.shouldBeApprovedAt)");
                return time;
            }

            @Override
            public DateTime getExpectedDate() {
                return null;
            }
        };
    }

    public static ServiceOverdueCalendarInput fromUnitService(GetUnitServicesResponse.UnitService unitService) throws Exception {
        Intrinsics.checkNotNullParameter(unitService, "unitService");
        // Only calendar services are accepted; any other type fails with a plain Exception before
        // a wrapper exists.
        if (ServiceType.fromValue(unitService.getService_type()) != ServiceType.CALENDAR) {
            throw new Exception("Invalid type");
        }
        return new ServiceOverdueCalendarInput() {
            @Override
            public boolean isOverdue() {
                return unitService.getOverdue();
            }

            @Override
            public DateTime getApprovedAt() {
                // The approved moment is the current time, so the days are counted from now to the
                // next service date.
                return new DateTime();
            }

            @Override
            public DateTime getShouldBeApprovedAt() {
                DateTime time = DateTime.parse(unitService.getNext_service());
                Intrinsics.checkNotNullExpressionValue(time, "DateTime.parse(unitService.next_service)");
                return time;
            }

            @Override
            public DateTime getExpectedDate() {
                // The expected date is optional and passes through as null when it is missing.
                return (unitService.getExpected_date() != null ? DateTime.parse(unitService.getExpected_date()) : null);
            }
        };
    }

    /**
     * The overdue payload carries only a service date; this wrapper uses the current time as the
     * approved moment and has no expected date.
     */
    public static ServiceOverdueCalendarInput fromOverdueCalendar(ServiceOverdueCalendar serviceOverdueCalendar) throws Exception {
        Intrinsics.checkNotNullParameter(serviceOverdueCalendar, "serviceOverdueCalendar");
        return new ServiceOverdueCalendarInput() {
            @Override
            public boolean isOverdue() {
                // Overdue when the service date lies before now; equal instants are not overdue,
                // and getApprovedAt creates a fresh now on every call.
                return getShouldBeApprovedAt().compareTo(getApprovedAt()) < 0;
            }

            @Override
            public DateTime getApprovedAt() {
                return new DateTime();
            }

            @Override
            public DateTime getShouldBeApprovedAt() {
                ServiceOverdueCalendar.Payload payload = serviceOverdueCalendar.getPayload();
                Intrinsics.checkNotNullExpressionValue(payload, "serviceOverdueCalendar.payload");
                ServiceOverdueCalendar.ServiceCalendarData calendarData = payload.getValues();
                Intrinsics.checkNotNullExpressionValue(calendarData, "dataCalendar");
                DateTime time = DateTime.parse(calendarData.getServiceDate());
                Intrinsics.checkNotNullExpressionValue(time, "DateTime.parse(dataCalendar.serviceDate)");
                return time;
            }

            @Override
            public DateTime getExpectedDate() {
                return null;
            }
        };
    }

    /**
     * The approved time becomes the start of the day count and the should-be-approved time its
     * end.
     */
    public static void reportCalendarService(ServiceOverdueCalendarInput input, CalendarServiceCallback serviceCalendar) throws Exception {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(serviceCalendar, "serviceCalendar");
        computeCalendarReport(input.getApprovedAt(), input.getShouldBeApprovedAt(), input.getExpectedDate(), serviceCalendar);
    }

    /**
     * Shortcut for calendar reports from an approved service; its strings are parsed as dates only
     * when the report reads them.
     */
    public static void reportApprovedCalendarService(GetUnitApprovedServicesResponse.ApprovedService approvedService, CalendarServiceCallback serviceCalendar) throws Exception {
        Intrinsics.checkNotNullParameter(approvedService, "approvedService");
        Intrinsics.checkNotNullParameter(serviceCalendar, "serviceCalendar");
        reportCalendarService(fromApprovedService(approvedService), serviceCalendar);
    }

    public static void computeCalendarReport(DateTime current, DateTime nextServiceDate, DateTime time, CalendarServiceCallback serviceCalendar) throws Exception {
        Intrinsics.checkNotNullParameter(current, "current");
        Intrinsics.checkNotNullParameter(nextServiceDate, "nextServiceDate");
        Intrinsics.checkNotNullParameter(serviceCalendar, "serviceCalendar");
        // The formatted date and the day count use nextServiceDate only; the expected date is
        // formatted separately and stays null when it is absent or when formatting yields null.
        String calendarDateStr = DateFormatter.formatDate(nextServiceDate.getMillis());
        String timeStr = null;
        if (time != null) {
            String expectedDate = DateFormatter.formatDate(time.getMillis());
            if (expectedDate != null) timeStr = expectedDate;
        }
        // Whole days are counted with truncation and then made positive: a service 36 hours ahead
        // and one 36 hours past both give 1 day.
        long standardDays = (new Duration(current, nextServiceDate)).getStandardDays();
        if (standardDays < 0) {
            standardDays *= -1;
        }
        Intrinsics.checkNotNullExpressionValue(calendarDateStr, "calendarDateStr");
        serviceCalendar.onCalendarInterpreted(calendarDateStr, standardDays, timeStr);
    }


    /**
     * Both strings are parsed with Integer.parseInt on every call, so a decimal such as "12.5"
     * throws NumberFormatException when the report reads it.
     */
    public static ServiceOverdueHourInput hoursInputFromApproved(GetUnitApprovedServicesResponse.ApprovedService approvedService) throws Exception {
        Intrinsics.checkNotNullParameter(approvedService, "approvedService");
        return new ServiceOverdueHourInput() {
            @Override
            public boolean isOverdue() {
                return approvedService.isOverdueApproval();
            }

            @Override
            public int getServiceHours() {
                return Integer.parseInt(approvedService.getShouldBeApprovedAt());
            }

            @Override
            public int getCurrentHours() {
                return Integer.parseInt(approvedService.getApprovedAtValue());
            }
        };
    }

    public static ServiceOverdueHourInput hoursInputFromUnit(GetUnitServicesResponse.UnitService unitService) throws Exception {
        Intrinsics.checkNotNullParameter(unitService, "unitService");
        // HOUR1 and HOUR2 are accepted, but plain HOUR is rejected with the same "Invalid type"
        // exception as the other types.
        if (ServiceType.fromValue(unitService.getService_type()) == ServiceType.HOUR1 || ServiceType.fromValue(unitService.getService_type()) == ServiceType.HOUR2) {
            return new ServiceOverdueHourInput() {
                @Override
                public boolean isOverdue() {
                    return unitService.getOverdue();
                }

                @Override
                public int getServiceHours() {
                    // The next-service value is already in hours, unlike the current reading
                    // below.
                    String nextService = unitService.getNext_service();
                    if (nextService == null) {
                        Intrinsics.throwNpe();
                    }
                    return Integer.parseInt(nextService);
                }

                @Override
                public int getCurrentHours() {
                    String now = unitService.getNow();
                    int result = 0;
                    // A missing reading counts as 0 hours; otherwise the seconds are divided by
                    // 3600 and floored, so "9000" gives 2.5 and then 2.
                    if (now != null) {
                        // seconds to whole hours
                        double currentSeconds = Double.parseDouble(now);
                        result = (int) Math.floor(currentSeconds / (60 * 60));
                    }
                    return result;
                }
            };
        }
        throw new Exception("Invalid type");
    }

    public static ServiceOverdueHourInput hoursInputFromOverdue(ServiceOverdueHour serviceOverdueHour) throws Exception {
        Intrinsics.checkNotNullParameter(serviceOverdueHour, "serviceOverdueHour");
        // The payload and its values are read once here, while the hour numbers are read from them
        // at each getter call.
        ServiceOverdueHour.Payload payload = serviceOverdueHour.getPayload();
        Intrinsics.checkNotNullExpressionValue(payload, "serviceOverdueHour.payload");
        final ServiceOverdueHour.ServiceHourData serviceHourData = payload.getValues();
        return new ServiceOverdueHourInput() {
            @Override
            public boolean isOverdue() {
                // Overdue only when the current run exceeds the service run; reaching it exactly
                // is not overdue.
                return getCurrentHours() > getServiceHours();
            }

            @Override
            public int getServiceHours() {
                Intrinsics.checkNotNullExpressionValue(serviceHourData, "serviceHourData");
                return serviceHourData.getServiceRun();
            }

            @Override
            public int getCurrentHours() {
                Intrinsics.checkNotNullExpressionValue(serviceHourData, "serviceHourData");
                return serviceHourData.getCurrentRun();
            }
        };
    }


    /**
     * Service hours come first in this method's arguments, while reportMileage takes the current
     * value first.
     */
    public static void reportHours(int serviceHours, int currentHours, HoursServiceCallback serviceHoursCallback) throws Exception {
        Intrinsics.checkNotNullParameter(serviceHoursCallback, "serviceHours");
        // The gap is the absolute difference: service 500 with current 520 gives -20, which is
        // reported as 20.
        int gap = (int) Math.ceil(serviceHours - currentHours);
        if (gap < 0) {
            gap *= -1;
        }
        serviceHoursCallback.interpreted(currentHours, gap, serviceHours);
    }

    public static void reportHoursInput(ServiceOverdueHourInput input, HoursServiceCallback serviceHours) throws Exception {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(serviceHours, "serviceHours");
        // The values are read from the input at this point, which is when the wrappers parse their
        // strings.
        reportHours(input.getServiceHours(), input.getCurrentHours(), serviceHours);
    }

    public static void reportApprovedHours(GetUnitApprovedServicesResponse.ApprovedService approvedService, HoursServiceCallback serviceHours) throws Exception {
        Intrinsics.checkNotNullParameter(approvedService, "approvedService");
        Intrinsics.checkNotNullParameter(serviceHours, "serviceHours");
        reportHoursInput(hoursInputFromApproved(approvedService), serviceHours);
    }


    /**
     * approvedAtValue is read as the current reading and shouldBeApprovedAt as the service point,
     * the same mapping the hour adapter uses.
     */
    public static ServiceOverdueKmInput mileageInputFromApproved(GetUnitApprovedServicesResponse.ApprovedService approvedService) throws Exception {
        Intrinsics.checkNotNullParameter(approvedService, "approvedService");
        return new ServiceOverdueKmInput() {
            @Override
            public boolean isOverdue() {
                return approvedService.isOverdueApproval();
            }

            @Override
            public double getCurrentKm() {
                return Double.parseDouble(approvedService.getApprovedAtValue());
            }

            @Override
            public double getServiceKm() {
                return Double.parseDouble(approvedService.getShouldBeApprovedAt());
            }
        };
    }

    public static ServiceOverdueKmInput mileageInputFromUnit(GetUnitServicesResponse.UnitService unitService) throws Exception {
        Intrinsics.checkNotNullParameter(unitService, "unitService");
        // Only KM services are accepted; the readings are used as decimals, without the seconds
        // conversion the hour adapter applies.
        if (ServiceType.fromValue(unitService.getService_type()) != ServiceType.KM) {
            throw new Exception("Invalid type");
        }
        return new ServiceOverdueKmInput() {
            @Override
            public boolean isOverdue() {
                return unitService.getOverdue();
            }

            @Override
            public double getCurrentKm() {
                String now = unitService.getNow();
                if (now == null) {
                    Intrinsics.throwNpe();
                }
                return Double.parseDouble(now);
            }

            @Override
            public double getServiceKm() {
                String nextService = unitService.getNext_service();
                if (nextService == null) {
                    Intrinsics.throwNpe();
                }
                return Double.parseDouble(nextService);
            }
        };
    }

    public static ServiceOverdueKmInput mileageInputFromOverdue(ServiceOverdueKm serviceOverdueKm) throws Exception {
        // Built like the hour version: the payload is read once, and the numbers are read on each
        // getter call.
        Intrinsics.checkNotNullParameter(serviceOverdueKm, "serviceOverdueKm");
        ServiceOverdueKm.Payload payload = serviceOverdueKm.getPayload();
        Intrinsics.checkNotNullExpressionValue(payload, "serviceOverdueKm.payload");
        final ServiceOverdueKm.ServiceKmData serviceKmData = payload.getValues();
        return new ServiceOverdueKmInput() {
            @Override
            public boolean isOverdue() {
                // Overdue only when the current distance exceeds the service distance, as with
                // hours.
                return getCurrentKm() > getServiceKm();
            }

            @Override
            public double getCurrentKm() {
                Intrinsics.checkNotNullExpressionValue(serviceKmData, "dataKm");
                return serviceKmData.getCurrentKm();
            }

            @Override
            public double getServiceKm() {
                Intrinsics.checkNotNullExpressionValue(serviceKmData, "dataKm");
                return serviceKmData.getServiceKm();
            }
        };
    }

    /**
     * Both readings are converted to the user's distance unit before subtracting, so the callback
     * receives converted values together with that unit.
     */
    public static void reportMileage(double currentKm, double serviceKm, MileageServiceCallback mileageServiceCallback) throws Exception {
        Intrinsics.checkNotNullParameter(mileageServiceCallback, "serviceMileage");
        UnitConverter unitConverter = UserSession.getUnitConverter();
        double current = unitConverter.convertDistance(currentKm);
        double service = unitConverter.convertDistance(serviceKm);
        // Made non-negative like the hour gap: current 1200 and service 1000 give 200 in the
        // converted unit.
        double served = service - current;
        if (served < 0) {
            served *= -1;
        }
        Intrinsics.checkNotNullExpressionValue(unitConverter, "userUoM");
        // The unit comes from the same converter that produced the values, so the numbers and the
        // unit label agree.
        UnitOfMeasure unitOfMeasure = unitConverter.getDistanceUnit();

        Intrinsics.checkNotNullExpressionValue(unitOfMeasure, "userUoM.unitOfMesaurement");
        mileageServiceCallback.interpreted(current, served, service, unitOfMeasure);

    }

    public static void reportMileageInput(ServiceOverdueKmInput input, MileageServiceCallback mileageServiceCallback) throws Exception {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(mileageServiceCallback, "serviceMileage");
        reportMileage(input.getCurrentKm(), input.getServiceKm(), mileageServiceCallback);
    }

    public static void reportApprovedMileage(GetUnitApprovedServicesResponse.ApprovedService approvedService, MileageServiceCallback mileageServiceCallback) throws Exception {
        Intrinsics.checkNotNullParameter(approvedService, "approvedService");
        Intrinsics.checkNotNullParameter(mileageServiceCallback, "serviceMileage");
        // The approved service is wrapped here, but its strings are parsed only inside
        // reportMileageInput, where a non-numeric value throws.
        reportMileageInput(mileageInputFromApproved(approvedService), mileageServiceCallback);
    }
}
