/*
 * Checks how ServiceStatusMapper turns approved services, unit services and overdue event payloads
 * into callback values for calendar, hour and mileage services. Each test passes a lambda that
 * appends every callback argument to out, then compares the sequence. The input builders reject a
 * mismatched service type with an exception whose message is "Invalid type". Mileage output
 * follows the default locale, so the locale is restored after each test.
 */
package com.calbenex.trackunitgo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calbenex.trackunitgo.services.response.GetUnitApprovedServicesResponse.ApprovedService;
import com.calbenex.trackunitgo.services.response.GetUnitServicesResponse.UnitService;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueCalendar;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueHour;
import com.calbenex.trackunitgo.services.response.models.ServiceOverdueKm;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ServiceStatusMapperTest {
    private final Locale locale = Locale.getDefault();
    private final List<Object> out = new ArrayList<>();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Swapping single quotes for double quotes lets JSON be written without escapes, so no value
     * here may itself contain a quote.
     */
    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    private static ApprovedService approved(String at, String due) {
        return json("{'approvedAtValue':'" + at + "','shouldBeApprovedAt':'" + due + "'}", ApprovedService.class);
    }

    /**
     * Always marks the service as overdue; "now" and "expected_date" are written only when given.
     */
    private static UnitService unit(String type, String next, String now, String expected) {
        return json("{'service_type':'" + type + "','overdue':true,'next_service':'" + next + "'"
                + (now != null ? ",'now':'" + now + "'" : "") + (expected != null ? ",'expected_date':'" + expected + "'" : "") + "}", UnitService.class);
    }

    /**
     * fail() throws an AssertionError, which is not an Exception, so a call that returns normally
     * still fails the test.
     */
    private static void assertInvalid(ServiceCall call) {
        try {
            call.run();
            fail("accepted another service type");
        } catch (Exception expected) {
            assertEquals("Invalid type", expected.getMessage());
        }
    }

    private interface ServiceCall {
        void run() throws Exception;
    }

    @Test
    public void calendarServicesReportTheDueDateAndWholeDaysEitherWay() throws Exception {
        ServiceStatusMapper.CalendarServiceCallback callback = (date, days, expected) -> out.addAll(Arrays.asList(date, days, expected));
        // Approval and due date are ten days apart, so the callback gets the due date as
        // day-month-year, 10 days and a null expected date.
        ServiceStatusMapper.reportApprovedCalendarService(approved("2024-03-01T12:00:00Z", "2024-03-11T12:00:00Z"), callback);

        // One extra hour keeps the whole-day count at 10 despite the time that passes while the
        // test runs.
        String next = new DateTime().plusDays(10).plusHours(1).toString();
        ServiceStatusMapper.ServiceOverdueCalendarInput unitInput = ServiceStatusMapper.fromUnitService(unit("calendar", next, null, "2030-05-20T12:00:00Z"));
        assertTrue(unitInput.isOverdue());
        ServiceStatusMapper.reportCalendarService(unitInput, callback);

        // An overdue event counts the days since the service date.
        ServiceOverdueCalendar past = json("{'payload':{'values':{'serviceDate':'" + new DateTime().minusDays(3).minusHours(1) + "'}}}", ServiceOverdueCalendar.class);
        ServiceOverdueCalendar future = json("{'payload':{'values':{'serviceDate':'" + new DateTime().plusDays(3) + "'}}}", ServiceOverdueCalendar.class);
        assertTrue(ServiceStatusMapper.fromOverdueCalendar(past).isOverdue());
        assertFalse(ServiceStatusMapper.fromOverdueCalendar(future).isOverdue());
        ServiceStatusMapper.reportCalendarService(ServiceStatusMapper.fromOverdueCalendar(past), callback);

        assertEquals(Arrays.asList("11-03-2024", 10L, null, DateFormatter.formatDate(DateTime.parse(next).getMillis()), 10L, "20-05-2030"),
                out.subList(0, 6));
        // Index 6 holds a date derived from the current time and is skipped; index 7 is the day
        // count.
        assertEquals(3L, out.get(7));
        assertInvalid(() -> ServiceStatusMapper.fromUnitService(unit("KM", "100", "50", null)));
    }

    @Test
    public void hourServicesReportCurrentHoursGapAndServiceHours() throws Exception {
        ServiceStatusMapper.HoursServiceCallback callback = (current, difference, service) -> out.addAll(Arrays.asList(current, difference, service));
        // Approved at 480 and due at 500 report current 480, gap 20 and service 500.
        ServiceStatusMapper.reportApprovedHours(approved("480", "500"), callback);
        // Unit services count engine seconds, rounded down to whole hours.
        ServiceStatusMapper.reportHoursInput(ServiceStatusMapper.hoursInputFromUnit(unit("HOUR2", "10", "7199", null)), callback);
        // Without a "now" value the current hours are 0 and the gap equals the service hours.
        ServiceStatusMapper.reportHoursInput(ServiceStatusMapper.hoursInputFromUnit(unit("HOUR1", "10", null, null)), callback);
        // A current run of 520 past a service run of 500 is overdue, and the gap is still reported
        // as a positive 20.
        ServiceStatusMapper.ServiceOverdueHourInput over = ServiceStatusMapper.hoursInputFromOverdue(json("{'payload':{'values':{'serviceRun':500,'currentRun':520}}}", ServiceOverdueHour.class));
        assertTrue(over.isOverdue());
        ServiceStatusMapper.reportHoursInput(over, callback);
        assertEquals(Arrays.asList(480, 20, 500, 1, 9, 10, 0, 10, 10, 520, 20, 500), out);

        assertFalse(ServiceStatusMapper.hoursInputFromOverdue(json("{'payload':{'values':{'serviceRun':500,'currentRun':500}}}", ServiceOverdueHour.class)).isOverdue());
        // Only the "HOUR1" and "HOUR2" types are accepted here; "HOUR" and "CALENDAR" are
        // rejected.
        assertInvalid(() -> ServiceStatusMapper.hoursInputFromUnit(unit("HOUR", "10", "0", null)));
        assertInvalid(() -> ServiceStatusMapper.hoursInputFromUnit(unit("CALENDAR", "10", "0", null)));
    }

    @Test
    public void mileageServicesReportInTheUsersUnit() throws Exception {
        ServiceStatusMapper.MileageServiceCallback callback = (current, difference, service, unit) -> out.addAll(Arrays.asList(current, difference, service, unit));
        Locale.setDefault(Locale.GERMANY);
        // A German locale reports kilometres unchanged as doubles.
        ServiceStatusMapper.reportApprovedMileage(approved("800", "1000"), callback);
        assertEquals(Arrays.asList(800.0, 200.0, 1000.0, UnitOfMeasure.KILOMETERS), out);

        Locale.setDefault(Locale.US);
        // A US locale converts to miles: 100 km becomes 62.1371 mi and the 50 km gap becomes
        // 31.06855 mi.
        ServiceStatusMapper.reportMileageInput(ServiceStatusMapper.mileageInputFromUnit(unit("km", "50", "100", null)), callback);
        assertEquals(62.1371, (double) out.get(4), 1e-6);
        assertEquals(31.06855, (double) out.get(5), 1e-6);
        assertEquals(UnitOfMeasure.MILES, out.get(7));
        assertInvalid(() -> ServiceStatusMapper.mileageInputFromUnit(unit("HOUR1", "50", "100", null)));

        assertFalse(ServiceStatusMapper.mileageInputFromOverdue(json("{'payload':{'values':{'currentKm':1000,'serviceKm':1000}}}", ServiceOverdueKm.class)).isOverdue());
        // Overdue needs current strictly above service; equal readings are not overdue, while
        // 1000.5 over 1000 is.
        assertTrue(ServiceStatusMapper.mileageInputFromOverdue(json("{'payload':{'values':{'currentKm':1000.5,'serviceKm':1000}}}", ServiceOverdueKm.class)).isOverdue());
    }
}
