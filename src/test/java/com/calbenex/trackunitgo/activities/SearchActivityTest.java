/*
 * Walks the search screen end to end against the test backend. It covers the filter check boxes
 * built from the stored data, a text search with brand and year filters, and the result list with
 * its header count. It also covers opening a unit, opening the units map for all results, and
 * reopening the search with its filters kept. A second test covers a search with no match. The
 * helpers at the end read and set check boxes, spinners and text views by id, so the tests can
 * name filters by their visible labels.
 */
package com.calbenex.trackunitgo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenex.trackunitgo.TestEnv;
import com.calbenex.trackunitgo.helpers.MachineDisplayUtils;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.terberg.trackunitgo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * The rule is given a user and password here, and the tests build their screens without going
     * through login first.
     */
    @Rule
    public final TestEnv.Backend env = new TestEnv.Backend("anna", "secret1");

    @Test
    public void searchShowsMatchesAndLeadsToUnitsMapAndNewSearch() {
        FleetHomeActivity home = Robolectric.buildActivity(FleetHomeActivity.class).setup().get();
        home.findViewById(R.id.fleet_home_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, TestEnv.nextStarted(home)).setup().get();

        // Brands and groups are expected in alphabetical order, so exact list equality is used;
        // types and categories are only checked for one member.
        assertEquals(Arrays.asList("Komatsu", "Liebherr", "Manitou", "Mercedes-Benz", "Scania", "Volvo"), labels(search, R.id.search_brands, false));
        assertEquals(Arrays.asList("Depot Hamburg", "Harbour", "North yard", "South yard", "Transport"), labels(search, R.id.search_groups, false));
        assertTrue(labels(search, R.id.search_types, false).contains("Wheel loader"));
        assertTrue(labels(search, R.id.search_categories, false).contains("Truck"));

        ((EditText) search.findViewById(R.id.search_field)).setText("LOADER");
        check(search, R.id.search_brands, "Volvo");
        select(search, R.id.search_from_year, "2017");
        select(search, R.id.search_to_year, "2018");
        // The search combines the upper-case text LOADER, the Volvo brand and the years 2017 to
        // 2018; the two expected results, Loader 12 and Loader 14, show that the text match
        // ignores case.
        search.findViewById(R.id.search_button).performClick();
        // The list view only exists once results are shown, hence the null check before counting
        // its children.
        TestEnv.waitFor(() -> search.findViewById(R.id.listview) != null && ((RecyclerView) search.findViewById(R.id.listview)).getChildCount() == 2);
        RecyclerView list = search.findViewById(R.id.listview);

        assertEquals("2", text(search, R.id.item_header_amount));
        // The results container has its own search field that repeats the query.
        assertEquals("LOADER", text(search.findViewById(R.id.search_results_container), R.id.search_field));
        TextView location = list.getChildAt(0).findViewById(R.id.machineCardLocation);
        assertEquals("Loader 12", text(list.getChildAt(0), R.id.machineCardName));
        assertTrue(location.getText().toString().startsWith("Aarhus"));
        // The location text is coloured by machine status; the expected colour comes from the same
        // helper for RUNNING.
        assertEquals(Color.parseColor(MachineDisplayUtils.getStatusColorName("RUNNING")), location.getCurrentTextColor());
        assertEquals("Loader 14", text(list.getChildAt(1), R.id.machineCardName));

        // Clicking the first card opens the unit screen with UNIT_ID 2001, the id behind Loader
        // 12.
        list.getChildAt(0).performClick();
        Intent unit = shadowOf(search).getNextStartedActivity();
        assertEquals(UnitHomeEventActivity.class.getName(), unit.getComponent().getClassName());
        assertEquals(2001, unit.getIntExtra("UNIT_ID", 0));

        search.findViewById(R.id.fab).performClick();
        Intent map = shadowOf(search).getNextStartedActivity();
        int[] ids = map.getIntArrayExtra("UNIT_IDS");
        // Sorting first makes the check independent of the order in which the results are passed
        // to the map.
        Arrays.sort(ids);
        assertArrayEquals(new int[]{2001, 2008}, ids);
        UnitsMapActivity units = Robolectric.buildActivity(UnitsMapActivity.class, map).setup().get();
        List<String> titles = new ArrayList<>();
        ((MapView) units.findViewById(R.id.units_map)).getMapAsync(m -> {
            for (Marker marker : m.getMarkers()) {
                titles.add(marker.getTitle());
            }
        });
        // getMapAsync delivers the map in a callback, so the test waits until both marker titles
        // have been read.
        TestEnv.waitFor(() -> titles.size() == 2);
        Collections.sort(titles);
        assertEquals(Arrays.asList("Loader 12", "Loader 14"), titles);

        // Tapping the search summary opens a new search with the current query and filters, and
        // the results screen then finishes.
        search.findViewById(R.id.searchContainer).performClick();
        Intent again = shadowOf(search).getNextStartedActivity();
        SearchActivity reopened = Robolectric.buildActivity(SearchActivity.class, again).setup().get();
        assertEquals("LOADER", text(reopened, R.id.search_field));
        assertEquals("2017", ((Spinner) reopened.findViewById(R.id.search_from_year)).getSelectedItem());
        assertEquals("2018", ((Spinner) reopened.findViewById(R.id.search_to_year)).getSelectedItem());
        // Only Volvo is checked in the reopened screen, since labels is called with onlyChecked
        // true.
        assertEquals(Arrays.asList("Volvo"), labels(reopened, R.id.search_brands, true));
        TestEnv.waitFor(search::isFinishing);
    }

    @Test
    public void noMatchShowsThePlaceholderWithoutMapButtonAndLeftButtonCloses() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_field)).setText("no such machine");
        search.findViewById(R.id.search_button).performClick();
        // The header amount may not exist until results are drawn, so its presence is checked
        // before its text.
        TestEnv.waitFor(() -> search.findViewById(R.id.item_header_amount) != null && "0".equals(text(search, R.id.item_header_amount)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.noDataContainer).getVisibility());
        // With no matches the map button is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.fab).getVisibility());
        search.findViewById(R.id.leftButton).performClick();
        assertTrue(search.isFinishing());
    }

    /** The labels of the filter check boxes in the container; with onlyChecked those that are checked. */
    private static List<String> labels(SearchActivity activity, int containerId, boolean onlyChecked) {
        // Every child of the container is cast to CheckBox, so a container holding other views
        // would throw ClassCastException.
        LinearLayout container = activity.findViewById(containerId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            CheckBox box = (CheckBox) container.getChildAt(i);
            if (!onlyChecked || box.isChecked()) {
                labels.add(box.getText().toString());
            }
        }
        return labels;
    }

    private static void check(SearchActivity activity, int containerId, String label) {
        LinearLayout container = activity.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            CheckBox box = (CheckBox) container.getChildAt(i);
            // Boxes already checked stay checked; only the box whose label matches is turned on,
            // and a label that matches none changes nothing.
            box.setChecked(box.isChecked() || label.equals(box.getText().toString()));
        }
    }

    private static void select(SearchActivity activity, int spinnerId, String year) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Compares the items with equals, so they must be strings such as "2017"; if no item
        // matches, the selection is left as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (year.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    private static String text(SearchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Overload for views other than the activity, such as a list row or a container.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
