/*
 * Unit tests of SortingCallback ordering of assessment items and of its compareFirstItems
 * comparison, using items parsed by Gson from small JSON strings. The expected order puts severity
 * first, then higher score, then the newer first entry time.
 */
package app.chat;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.AssessmentsQuery;
import app.api.model.Assessment;

public class SortingCallbackTest {

    private static AssessmentsQuery.Item item(int unitId, String severity, Integer score, String firstEntry) {
        // A null score is concatenated as the JSON literal null. Only severity, score, one entry
        // time and the unit id are filled in.
        String json = "{\"data\":{\"assessment\":{\"severity\":\"" + severity + "\",\"score\":" + score
                + ",\"details\":{},\"entries\":[{\"time\":\"" + firstEntry + "\"}]}},"
                + "\"machine\":{\"fragments\":{\"machineInfo\":{\"unit\":{\"id\":" + unitId + "}}}}}";
        return new Gson().fromJson(json, AssessmentsQuery.Item.class);
    }

    @Test
    public void sortsBySeverityThenHigherScoreThenNewerFirstEntry() {
        List<AssessmentsQuery.Item> items = Arrays.asList(
                item(1, "LOW", 90, "2024-05-01T10:00:00Z"),
                item(2, "MEDIUM", null, "2024-05-01T10:00:00Z"),
                item(3, "MEDIUM", 40, "2024-05-01T08:00:00Z"),
                item(4, "CRITICAL", 10, "2024-05-01T10:00:00Z"),
                item(5, "MEDIUM", 40, "2024-05-01T09:00:00Z"),
                item(6, "NONE", 95, "2024-05-01T10:00:00Z"));
        // doOnBackground is called directly, off any thread, and returns the sorted list.
        List<AssessmentsQuery.Item> sorted = new SortingCallback(null).doOnBackground(items);

        List<Integer> units = new ArrayList<>();
        for (AssessmentsQuery.Item item : sorted) {
            units.add(item.machine().fragments().machineInfo().unit().id());
        }
        // CRITICAL, then MEDIUM (40 newer, 40 older, null score as 0), then the rest by score.
        assertEquals(Arrays.asList(4, 5, 3, 2, 6, 1), units);
        // The input list is left in its original order, so the sort works on another list.
        assertEquals(1, items.get(0).machine().fragments().machineInfo().unit().id());
    }

    @Test
    public void anAssessmentWithoutEntriesComesAfterOneWithThemWhicheverIsFirst() {
        SortingCallback callback = new SortingCallback(null);
        Assessment with = item(1, "LOW", 10, "2024-05-01T10:00:00Z").data().assessment();
        Assessment without = new Gson().fromJson("{\"severity\":\"LOW\",\"score\":10}", Assessment.class);
        // An assessment with entries sorts before one without them, in either argument order; two
        // without entries compare equal.
        assertEquals(-1, callback.compareFirstItems(with, without));
        assertEquals(1, callback.compareFirstItems(without, with));
        assertEquals(0, callback.compareFirstItems(without, without));
    }
}
