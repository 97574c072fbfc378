/*
 * Builds a search form whose filter choices come from the local Realm data. Brands, types and
 * production years are collected from every stored machine, and all unit groups and categories are
 * listed as well. Each choice is a checkbox whose tag carries the value sent in the query. A
 * SearchQuery passed in the intent pre-checks matching boxes and preselects the years. Searching,
 * by the keyboard's search action or the button, reads the checked tags and chosen years into a
 * new SearchQuery and shows a SearchResultsFragment over the form; a lifecycle callback refreshes
 * that fragment once its view exists.
 */
package com.calbenex.trackunitgo.activities;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.activities.common.LocaleAppCompatActivity;
import com.calbenex.trackunitgo.helpers.RealmProvider;
import com.calbenex.trackunitgo.services.models.SearchQuery;
import com.calbenex.trackunitgo.services.realm.models.RealmMachine;
import com.calbenex.trackunitgo.services.realm.models.RealmUnitCategory;
import com.calbenex.trackunitgo.services.realm.models.RealmUnitGroup;

import app.chat.SearchResultsFragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/**
 * A search field and the filters a SearchQuery carries (brands, types, groups, categories and a
 * production year range), offered from the stored machines and prefilled from the SEARCHQUERY
 * extra. Searching shows the results in this screen.
 */
public class SearchActivity extends LocaleAppCompatActivity {

    public static final String EXTRA_SEARCHQUERY = "SEARCHQUERY";

    private EditText mSearchField;
    private LinearLayout mBrands;
    private LinearLayout mTypes;
    private LinearLayout mGroups;
    private LinearLayout mCategories;
    private Spinner mFromYear;
    private Spinner mToYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mSearchField = findViewById(R.id.search_field);
        mBrands = findViewById(R.id.search_brands);
        mTypes = findViewById(R.id.search_types);
        mGroups = findViewById(R.id.search_groups);
        mCategories = findViewById(R.id.search_categories);
        mFromYear = findViewById(R.id.search_from_year);
        mToYear = findViewById(R.id.search_to_year);

        // Null when the screen is opened without a query; fillFilters then leaves every box
        // unchecked and both years on "any year".
        SearchQuery query = (SearchQuery) getIntent().getSerializableExtra(EXTRA_SEARCHQUERY);
        fillFilters(query);

        mSearchField.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the search key, so the keyboard runs no default action for
            // it.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        findViewById(R.id.search_button).setOnClickListener(v -> search());

        // The results list loads for the first time once its view exists.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                if (f instanceof SearchResultsFragment) {
                    ((SearchResultsFragment) f).onRefresh();
                }
            }
        }, false);
    }

    private void fillFilters(SearchQuery query) {
        // The TreeSets drop duplicates and sort, so each brand, type and year appears once, in
        // ascending order.
        TreeSet<String> brands = new TreeSet<>();
        TreeSet<String> types = new TreeSet<>();
        TreeSet<Integer> years = new TreeSet<>();
        // The Realm closes at the end of this block, so the Realm group and category objects are
        // used only inside it. Brands, types and years are copied out as plain values for use
        // after it.
        try (Realm realm = RealmProvider.getRealm()) {
            Calendar calendar = Calendar.getInstance();
            for (RealmMachine machine : realm.where(RealmMachine.class).findAll()) {
                if (machine.getBrand() != null) {
                    brands.add(machine.getBrand());
                }
                if (machine.getCategory() != null) {
                    // The type list is filled from each machine's category value.
                    types.add(machine.getCategory());
                }
                if (machine.getProductionDate() != null) {
                    // Calendar.getInstance uses the device's default time zone, so the year is
                    // taken in that zone.
                    calendar.setTime(machine.getProductionDate());
                    years.add(calendar.get(Calendar.YEAR));
                }
            }
            for (RealmUnitGroup group : realm.where(RealmUnitGroup.class).findAll()) {
                // A group is pre-checked only when the incoming query lists its id. The id, not
                // the shown name, becomes the checkbox tag.
                addChoice(mGroups, group.getName(), group.getId(), query != null && query.getGroups().contains(group.getId()));
            }
            for (RealmUnitCategory category : realm.where(RealmUnitCategory.class).findAll()) {
                addChoice(mCategories, category.getName(), category.getId(), query != null && query.getCategories().contains(category.getId()));
            }
        }
        for (String brand : brands) {
            // For brands and types, the shown label and the query value are the same string.
            addChoice(mBrands, brand, brand, query != null && query.getBrands().contains(brand));
        }
        for (String type : types) {
            addChoice(mTypes, type, type, query != null && query.getTypes().contains(type));
        }

        // The first entry of each year list is "any year".
        List<String> yearItems = new ArrayList<>();
        yearItems.add(getString(R.string.search_any_year));
        for (Integer year : years) {
            yearItems.add(String.valueOf(year));
        }
        // Both spinners share one item list, so a position means the same year in either.
        mFromYear.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearItems));
        mToYear.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearItems));

        if (query != null) {
            mSearchField.setText(query.getQuery());
            // indexOf returns -1 for a year that is not in the list, and Math.max turns that into
            // position 0, "any year". With years 2015 and 2018 the items are "any", "2015",
            // "2018": fromYear 2018 selects position 2, while 0 or 2016 select position 0.
            mFromYear.setSelection(Math.max(0, yearItems.indexOf(String.valueOf(query.getFromYear()))));
            mToYear.setSelection(Math.max(0, yearItems.indexOf(String.valueOf(query.getToYear()))));
        }
    }

    /**
     * The tag holds the value that checkedValues later reads back; the label is only what is
     * shown.
     */
    private void addChoice(LinearLayout container, String label, String value, boolean checked) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(label);
        checkBox.setTag(value);
        checkBox.setChecked(checked);
        container.addView(checkBox);
    }

    /**
     * Every child is cast to CheckBox, so the containers must hold only views added by addChoice.
     * Values come back in layout order, which for brands is the sorted order.
     */
    private static List<String> checkedValues(LinearLayout container) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) container.getChildAt(i);
            if (checkBox.isChecked()) {
                values.add((String) checkBox.getTag());
            }
        }
        return values;
    }

    /**
     * Parses the chosen item's text back to a number, so the item "2018" gives 2018. This relies
     * on every item after position 0 being a year string.
     */
    private static int selectedYear(Spinner spinner) {
        // Position 0 is "any year", which SearchQuery holds as 0.
        return spinner.getSelectedItemPosition() > 0 ? Integer.parseInt((String) spinner.getSelectedItem()) : 0;
    }

    private void search() {
        // A blank field becomes an empty query string after trimming; nothing here rejects it.
        SearchQuery query = new SearchQuery(mSearchField.getText().toString().trim(),
                checkedValues(mBrands), checkedValues(mTypes), checkedValues(mGroups), checkedValues(mCategories),
                selectedYear(mFromYear), selectedYear(mToYear));
        // The results cover this form for good: their back button closes the screen, and their
        // search field opens a new search screen.
        findViewById(R.id.search_results_container).setVisibility(View.VISIBLE);
        // replace swaps out any earlier results fragment, so repeated searches do not stack. The
        // change is not added to the back stack.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_results_container, SearchResultsFragment.newInstance(query))
                .commit();
    }
}
