package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbenex.trackunitgo.TestEnv;
import com.calbenex.trackunitgo.activities.SearchActivity;
import com.calbenex.trackunitgo.services.models.SearchQuery;
import com.calbenex.trackunitgo.services.realm.models.RealmSearchQuery;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;
import com.terberg.trackunitgo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsFragmentTest {
    /**
     * Passed for any filter list that should not restrict the results.
     */
    private static final List<String> NONE = Collections.emptyList();

    @Rule
    public final TestEnv.Backend env = new TestEnv.Backend("anna", "secret1");

    @Test
    public void textMatchesAnyOfSixFieldsIgnoringCase() {
        // Each query is expected to match exactly one unit; the first one differs from a unit name
        // only in letter case.
        assertEquals(Arrays.asList("Loader 12"), names(query("lOaDeR 12", NONE, NONE, NONE, NONE, 0, 0)));
        assertEquals(Arrays.asList("Telehandler 7"), names(query("tu-100233", NONE, NONE, NONE, NONE, 0, 0)));
        assertEquals(Arrays.asList("Excavator 3"), names(query("pc210", NONE, NONE, NONE, NONE, 0, 0)));
        assertEquals(Arrays.asList("Truck 21"), names(query("SCANIA", NONE, NONE, NONE, NONE, 0, 0)));
        assertEquals(Arrays.asList("Crane 2"), names(query("mobile", NONE, NONE, NONE, NONE, 0, 0)));
        assertEquals(Arrays.asList("Van 4"), names(query("wdb9066", NONE, NONE, NONE, NONE, 0, 0)));
    }

    @Test
    public void filtersAndTextAreCombined() {
        List<String> volvo = Arrays.asList("Volvo");
        List<String> loader = Arrays.asList("Wheel loader");
        // Expected lists are in name string order, so "Loader 12" comes before "Loader 14" and
        // "Truck 21" after "Telehandler 7".
        assertEquals(Arrays.asList("Dumper 5", "Loader 12", "Loader 14"), names(query("", volvo, NONE, NONE, NONE, 0, 0)));
        // Adding a type narrows the brand match: each kind of filter must hold.
        assertEquals(Arrays.asList("Loader 12", "Loader 14"), names(query("", volvo, loader, NONE, NONE, 0, 0)));
        assertEquals(Arrays.asList("Loader 14"), names(query("l90", volvo, loader, NONE, NONE, 0, 0)));
    }

    @Test
    public void yearRangeKeepsBothEndYearsAndNeedsBoth() {
        // Both end years are inclusive.
        assertEquals(Arrays.asList("Loader 12", "Loader 14", "Telehandler 7"), names(query("", NONE, NONE, NONE, NONE, 2016, 2018)));
        assertEquals(Arrays.asList("Dumper 5"), names(query("", NONE, NONE, NONE, NONE, 2021, 2021)));
        // With only a start year and a zero end year, all 8 units come back, as if no year range
        // were given.
        assertEquals(8, names(query("", NONE, NONE, NONE, NONE, 2021, 0)).size());
    }

    @Test
    public void groupsAndCategoriesRestrictToTheirUnits() {
        List<String> harbour = Arrays.asList("Harbour");
        assertEquals(Arrays.asList("Crane 2", "Excavator 3"), names(query("", NONE, NONE, harbour, NONE, 0, 0)));
        // Groups and categories widen each other: the Harbour units plus the Truck category unit.
        assertEquals(Arrays.asList("Crane 2", "Excavator 3", "Truck 21"), names(query("", NONE, NONE, harbour, Arrays.asList("Truck"), 0, 0)));
        // A brand still narrows the group's units.
        assertEquals(Arrays.asList("Excavator 3"), names(query("", Arrays.asList("Komatsu"), NONE, harbour, NONE, 0, 0)));
    }

    @Test
    public void noQueryListsAllWithAllInTheBar() {
        SearchResultsFragment fragment = query("", NONE, NONE, NONE, NONE, 0, 0);
        assertEquals(Arrays.asList("Crane 2", "Dumper 5", "Excavator 3", "Loader 12", "Loader 14", "Telehandler 7", "Truck 21", "Van 4"), names(fragment));
        // The header shows the result count as text, and the search bar shows the "all" string
        // when nothing is queried.
        assertEquals("8", ((TextView) fragment.rootView.findViewById(R.id.item_header_amount)).getText().toString());
        assertEquals(fragment.getString(R.string.search_results_search_bar_all), ((TextView) fragment.rootView.findViewById(R.id.search_field)).getText().toString());

        // Created with no query at all, it lists the same and offers nothing to save.
        SearchResultsFragment none = show(null);
        assertEquals(names(fragment), names(none));
        // With a null query the star icon is hidden.
        assertEquals(View.GONE, none.rootView.findViewById(R.id.saved_search_icon).getVisibility());
    }

    @Test
    public void starSavesUnderATypedNameAndRemovesASavedSearch() {
        SearchResultsFragment fragment = query("volvo", NONE, NONE, NONE, NONE, 0, 0);
        View star = fragment.rootView.findViewById(R.id.saved_search_icon);
        star.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with the name field still empty keeps the dialog open and stores nothing at
        // all.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(dialog.isShowing());
        assertNull(saved(null));

        ((EditText) dialog.findViewById(R.id.input)).setText("My Volvos");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        // Only a typed name makes the dialog close and a row with that name appear.
        RealmSearchQuery row = saved("My Volvos");
        assertNotNull(row);
        // The stored row keeps the query's created value, and the fragment's query is then marked
        // saved.
        assertEquals(fragment.searchQuery.getCreated(), row.getCreated());
        assertTrue(fragment.searchQuery.isSavedSearch());

        // A second star click on a saved search deletes its row and clears the mark.
        star.performClick();
        assertNull(saved("My Volvos"));
        assertFalse(fragment.searchQuery.isSavedSearch());
    }

    /** The saved search of that name, or with null any saved search. */
    private static RealmSearchQuery saved(String name) {
        // The instance is closed when the method returns.
        try (Realm realm = Realm.getDefaultInstance()) {
            return name == null ? realm.where(RealmSearchQuery.class).findFirst() : realm.where(RealmSearchQuery.class).equalTo("name", name).findFirst();
        }
    }

    private static SearchResultsFragment query(String text, List<String> brands, List<String> types, List<String> groups,
                                               List<String> categories, int fromYear, int toYear) {
        // Zero for both years means no year range.
        return show(new SearchQuery(text, brands, types, groups, categories, fromYear, toYear));
    }

    private static SearchResultsFragment show(SearchQuery searchQuery) {
        // setup() takes the activity through its lifecycle so that it has a container to host the
        // fragment.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchResultsFragment fragment = SearchResultsFragment.newInstance(searchQuery);
        // commitNow attaches the fragment and creates its views before returning, so its views and
        // refresh layout exist for the wait below.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.search_results_container, fragment).commitNow();
        // The main looper runs until the refresh indicator is off, which is when the results are
        // shown.
        TestEnv.waitFor(() -> !fragment.swipeRefreshLayout.isRefreshing());
        return fragment;
    }

    private static List<String> names(SearchResultsFragment fragment) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            // A new holder of view type 1 is made and bound for each position, so the card name
            // read is the one the adapter binds there.
            CalbenexAdapter.CalbenexViewHolder holder = fragment.adapter.createViewHolder(fragment.recyclerView, 1);
            fragment.adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.machineCardName)).getText().toString());
        }
        return names;
    }
}
