/*
 * Lists the machines matching a SearchQuery taken from the fragment arguments. onCreateView builds
 * the card adapter, which the base class attaches to the list in onViewCreated. onViewCreated here
 * then reads the query and wires the floating button, the search bar, the back button and the
 * save-search toggle. loadData turns each filter of the query into a Realm condition, copies out
 * the matching machines sorted by name and joins their live unit data. The callback then fills the
 * header, search text and button before calling showResults. The unitIds set is filled during each
 * load and read by the floating button.
 */
package app.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.activities.SearchActivity;
import com.calbenex.trackunitgo.helpers.AsyncLoadHelper;
import com.calbenex.trackunitgo.helpers.DialogHelper;
import com.calbenex.trackunitgo.helpers.EventNavigator;
import com.calbenex.trackunitgo.helpers.LocalizedStrings;
import com.calbenex.trackunitgo.helpers.EmptyStateHelper;
import com.calbenex.trackunitgo.helpers.RealmProvider;
import com.calbenex.trackunitgo.helpers.AnalyticsEvent;
import com.calbenex.trackunitgo.helpers.AnalyticsTracker;
import com.calbenex.trackunitgo.helpers.AnalyticsScreen;
import com.calbenex.trackunitgo.services.models.SearchQuery;
import com.calbenex.trackunitgo.services.realm.models.RealmLiveUnit;
import com.calbenex.trackunitgo.services.realm.models.RealmMachine;
import com.calbenex.trackunitgo.services.realm.models.RealmSearchQuery;
import com.calbenex.trackunitgo.services.realm.models.RealmString;
import com.calbenex.trackunitgo.services.realm.models.RealmUnitCategory;
import com.calbenex.trackunitgo.services.realm.models.RealmUnitGroup;
import com.calbenex.trackunitgo.views.MachineCardView;
import com.calbenex.trackunitlib.widgets.CalbenexAdapter;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Implementing ScrollListener gives onScroll the scroll direction, which is used to hide and show
 * the floating button.
 */
public class SearchResultsFragment extends ScrollingFragment<SearchResultsFragment.MachineItem> implements ScrollingFragment.ScrollListener {

    /**
     * Null means no filters at all: every machine is listed, and the save icon is hidden.
     */
    SearchQuery searchQuery;
    private View fabView;
    private EditText searchEditText;
    /**
     * Unit ids of the latest results. It is cleared at the start of each load and filled inside
     * the loader, and the floating button hands the whole set to EventNavigator.showUnits.
     */
    private HashSet<Integer> unitIds = new HashSet<>();

    public SearchResultsFragment() {
    }

    @Override
    void onIndexSelected(int selectedIndex) {
    }

    private void closeScreen() {
        // getActivity is checked because this also runs from a delayed task, when the fragment may
        // already be detached.
        if(getActivity() != null){
            getActivity().finish();
        }
    }

    public static SearchResultsFragment newInstance(SearchQuery searchQuery) {
        SearchResultsFragment frag = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putSerializable("SEARCHQUERY", searchQuery);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Opens the search screen, passing the current query so it starts from the same filters. The
     * three views are paired with their transition names for a shared-element animation.
     */
    private void openSearch() {
        Intent intent = new Intent(context, SearchActivity.class);
        if (searchQuery != null) {
            intent.putExtra("SEARCHQUERY", searchQuery);
        }

        Pair<View, String> searchFieldIcon = Pair.create(rootView.findViewById(R.id.ivSearchFieldIcon), "searchFieldIcon");
        Pair<View, String> searchFieldBackground = Pair.create(rootView.findViewById(R.id.rlSearchFieldBackground), "searchFieldBackground");
        Pair<View, String> searchField = Pair.create(rootView.findViewById(R.id.search_field), "searchField");

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), searchFieldIcon, searchFieldBackground, searchField);

        startActivity(intent, options.toBundle());
        // Close this screen after a delay
        AsyncLoadHelper.runDelayed(1000, () -> {
            closeScreen();
        });
    }

    @Override
    protected void loadData(boolean firstLoad) {

        // Cleared here, before the loader runs, so ids from an earlier search never stay in the
        // set.
        unitIds.clear();

        AsyncLoadHelper.load("search", emitter -> {
            List<MachineItem> machineItems = new ArrayList<>();
            try (Realm realm = RealmProvider.getRealm()) {

                RealmQuery<RealmMachine> realmQuery = realm.where(RealmMachine.class);

                if (searchQuery != null) {

                    String query = searchQuery.getQuery();
                    // Union of the unit ids of every selected group and category. A non-numeric id
                    // string makes parseInt throw, and the catch below turns that into onError.
                    HashSet<Integer> idsFromGroupsAndCategories = new HashSet<>();

                    for (String g : searchQuery.getGroups()) {
                        RealmUnitGroup item = realm.where(RealmUnitGroup.class).equalTo("id", g).findFirst();
                        if (item != null && item.getUnits() != null) {
                            for (RealmString idString : item.getUnits()) {
                                idsFromGroupsAndCategories.add(Integer.parseInt(idString.getVal()));
                            }
                        }
                    }

                    for (String c : searchQuery.getCategories()) {
                        RealmUnitCategory category = realm.where(RealmUnitCategory.class).equalTo("id", c).findFirst();
                        if (category != null && category.getUnits() != null) {
                            for (RealmString idString : category.getUnits()) {
                                idsFromGroupsAndCategories.add(Integer.parseInt(idString.getVal()));
                            }
                        }
                    }

                    // Each filter below adds its own group. Realm combines groups with AND, so a
                    // machine must pass every filter that is set, while values within one filter
                    // are alternatives. For example, brands A and B with type X match machines of
                    // brand A or B whose category is X.
                    if (searchQuery.getBrands().size() > 0) {
                        String[] brands = new String[searchQuery.getBrands().size()];
                        brands = searchQuery.getBrands().toArray(brands);
                        realmQuery.beginGroup().in("brand", brands).endGroup();
                    }

                    // The selected types are matched against the machine's category field.
                    if (searchQuery.getTypes().size() > 0) {
                        String[] types = new String[searchQuery.getTypes().size()];
                        types = searchQuery.getTypes().toArray(types);
                        realmQuery.beginGroup().in("category", types).endGroup();
                    }

                    // Free text matches when any one of the six fields contains it, ignoring case.
                    if (query != null && query.length() > 0) {
                        realmQuery.beginGroup();
                        realmQuery.contains("name", query, Case.INSENSITIVE);
                        realmQuery.or().contains("unitSerialNumber", query, Case.INSENSITIVE);
                        realmQuery.or().contains("model", query, Case.INSENSITIVE);
                        realmQuery.or().contains("brand", query, Case.INSENSITIVE);
                        realmQuery.or().contains("category", query, Case.INSENSITIVE);
                        realmQuery.or().contains("vin", query, Case.INSENSITIVE);
                        realmQuery.endGroup();
                    }

                    // Applied only when both years are set. Calendar months start at 0, so 0 is
                    // January and 11 is December. For example, 2015 to 2018 gives 2015-01-01
                    // 00:00:00.000 through 2018-12-31 23:59:59.
                    if (searchQuery.getFromYear() > 0 && searchQuery.getToYear() > 0) {
                        Calendar cFrom = Calendar.getInstance();
                        cFrom.set(searchQuery.getFromYear(), 0, 1, 0, 0, 0);
                        cFrom.set(Calendar.MILLISECOND, 0);
                        Calendar cTo = Calendar.getInstance();
                        cTo.set(searchQuery.getToYear(), 11, 31, 23, 59, 59);
                        realmQuery.beginGroup();
                        realmQuery.between("productionDate", cFrom.getTime(), cTo.getTime());
                        realmQuery.endGroup();
                    }

                    // Only restricts by unit id when the selected groups and categories produced
                    // at least one id. If they produced none, no unit restriction is added.
                    if (idsFromGroupsAndCategories.size() > 0) {
                        realmQuery.in("unitId", idsFromGroupsAndCategories.toArray( new Integer[idsFromGroupsAndCategories.size()]  ));
                    }
                }

                // copyFromRealm detaches the machines from the Realm, which the try-with-resources
                // closes at the end of this block.
                List<RealmMachine> realmMachines = realm.copyFromRealm(realmQuery.sort("name").findAll());
                List<String> unitIdsList = new ArrayList<>();
                for (RealmMachine machine : realmMachines) {
                    unitIdsList.add(String.valueOf(machine.getUnitId()));
                    // This adds to the field set: the String array declared just below shadows the
                    // field only from its own declaration onward.
                    unitIds.add(machine.getUnitId());
                }

                String[] unitIds = new String[unitIdsList.size()];
                unitIds = unitIdsList.toArray(unitIds);

                // Live unit ids are stored as strings, so the machine ids are converted before
                // this lookup and the map is keyed by string id.
                RealmResults<RealmLiveUnit> realmLiveUnits = realm.where(RealmLiveUnit.class).in("id", unitIds).findAll();

                HashMap<String, RealmLiveUnit> liveUnits = new HashMap<>();
                for (RealmLiveUnit realmLiveUnit : realmLiveUnits) {
                    liveUnits.put(realmLiveUnit.getId(), realmLiveUnit);
                }

                for (RealmMachine realmMachine : realmMachines) {
                    MachineItem machineItem = new MachineItem(realmMachine.getMachineId(), realmMachine.getUnitId(), realmMachine.getName(), realmMachine.getBrand(), realmMachine.getModel(), realmMachine.getCategory(), realmMachine.getLinkImage());

                    // Machines with no live unit keep null city, distance and state.
                    RealmLiveUnit realmLiveUnit = liveUnits.get(String.valueOf(realmMachine.getUnitId()));
                    if (realmLiveUnit != null) {
                        machineItem.setLiveData(realmLiveUnit.getAddressCity(), realmLiveUnit.getDistance(), realmLiveUnit.getUnitState(), realmLiveUnit.getHeading());
                    }
                    machineItems.add(machineItem);
                }

                emitter.onNext(machineItems);
                emitter.onComplete();
            } catch (Exception ex) {
                emitter.onError(ex);
            }
        }, new AsyncLoadHelper.AsyncLoadCallback<List<MachineItem>>() {
            @Override
            public void onNext(List<MachineItem> machineItems) {
                // The result can arrive after the fragment is detached, so the UI is touched only
                // while it is still added.
                if (isAdded()) {

                    // The bar shows the "all" label unless the query has text, in which case the
                    // query text replaces it.
                    searchEditText.setText(SearchResultsFragment.this.getString(R.string.search_results_search_bar_all));

                    if(searchQuery != null && !TextUtils.isEmpty(searchQuery.getQuery())){
                        searchEditText.setText(searchQuery.getQuery());
                    }

                    // The button that shows all result units is hidden when nothing matched.
                    fabView.setVisibility(machineItems.size() > 0 ? View.VISIBLE : View.GONE);
                    TextView headerTitle = (TextView) rootView.findViewById(R.id.item_header_title);
                    TextView headerAmount = (TextView) rootView.findViewById(R.id.item_header_amount);

                    headerTitle.setText(LocalizedStrings.getInstance().getString(R.string.search_results_title));
                    headerAmount.setText(String.valueOf(machineItems.size()));

                    showResults(machineItems);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures are logged and shown as the error variant of the placeholder.
                if (isAdded()) {
                    Timber.e(e);
                    updateEmptyState(true, true);
                }
            }
        });
    }

    @Override
    protected void updateEmptyState(boolean isVisible, boolean hasError) {
        // The icon and text are only set when showing the placeholder; hiding only changes
        // visibility. The error flag selects the error variant through EmptyStateHelper.
        if (noDataView != null) {
            ImageView noDataIcon = ((ImageView) noDataView.findViewById(R.id.noDataIcon));
            TextView message = (TextView) noDataView.findViewById(R.id.noDataText);

            if (isVisible) {
                noDataIcon.setImageDrawable(EmptyStateHelper.getIcon(hasError, R.drawable.icon_no_search_results));
                message.setText(
                        EmptyStateHelper.getText(hasError,
                            LocalizedStrings.getInstance().getString(R.string.search_no_results_placeholder_title),
                            LocalizedStrings.getInstance().getString(R.string.search_no_results_placeholder_body)));
            }

            noDataView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The adapter has to exist before super.onViewCreated runs, because the base class
        // attaches it to the recycler view there. Each card is bound from the MachineItem fields
        // and the shared unit converter.
        adapter = new CalbenexAdapter<>(new ArrayList<>(), R.layout.card_item_machine, (holder, item, index, payload) -> {
            MachineCardView machineCard = (MachineCardView) holder.itemView;
            machineCard.bindMachineDetails(dataHelper,
                    item.machineId,
                    item.name,
                    item.brand,
                    item.category,
                    item.model,
                    item.linkImage,
                    item.distance,
                    item.addressCity,
                    item.unitState);
            holder.itemView.setOnClickListener((v) -> {
                // context is assigned by the base onViewCreated. A tap records the analytics event
                // and then opens the unit by its unit id.
                if (context != null) {
                    AnalyticsTracker.trackSimpleAction(AnalyticsScreen.SearchResults, AnalyticsEvent.MachineClicked);
                    EventNavigator.showUnit(context, item.unitId);
                }
            });
        });

        return inflater.inflate(R.layout.fragment_search_results, container, false);
    }

    /**
     * Slides the button out when scrolling down and back in when scrolling up. The visibility
     * checks stop the animation from replaying on every scroll event in the same direction.
     */
    @Override
    public void onScroll(boolean scrollingDown) {
        if(fabView != null) {
            if (scrollingDown && fabView.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.popup_hide);
                fabView.setAnimation(anim);
                fabView.setVisibility(View.GONE);
            }

            if (!scrollingDown && fabView.getVisibility() == View.GONE) {
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.popup_show);
                fabView.setAnimation(anim);
                fabView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base call must come first, since it sets context, rootView and the list that the
        // code below and loadData use.
        super.onViewCreated(view, savedInstanceState);

        fabView = view.findViewById(R.id.fab);
        fabView.setOnClickListener((v) -> EventNavigator.showUnits(getContext(), unitIds));

        searchEditText = (EditText) view.findViewById(R.id.search_field);
        view.findViewById(R.id.searchContainer).setOnClickListener((v) -> openSearch());
        view.findViewById(R.id.leftButton).setOnClickListener((v) -> closeScreen());
        // The arguments are always set when the fragment is made through newInstance.
        searchQuery = (SearchQuery) getArguments().getSerializable("SEARCHQUERY");

        // Built once and shared by the save callback and the delete transaction, so both act on
        // the same query.
        RealmSearchQuery realmSearchQuery = searchQuery != null ? new RealmSearchQuery(searchQuery) : null;

        ImageView savedSearchIcon = (ImageView) view.findViewById(R.id.saved_search_icon);
        // Without a query there is no search to save.
        savedSearchIcon.setVisibility(searchQuery != null ? View.VISIBLE : View.GONE);
        savedSearchIcon.setOnClickListener(view1 -> {
            //If its not a saved search, add dialog should pop up for favorites
            if(!searchQuery.isSavedSearch()) {
                SaveSearchCallback callback = new SaveSearchCallback(this, realmSearchQuery, savedSearchIcon);
                DialogHelper.showInputDialog(getContext(), getString(R.string.search_results_add_favorite_title), getString(R.string.search_results_add_favorite_message), getString(R.string.search_results_add_favorite_no_action), getString(R.string.search_results_add_favorite_yes_action), callback);
            }else{
                // Delete search query
                try (Realm realm = RealmProvider.getRealm()) {
                    realm.executeTransaction(new DeleteSearchTransaction(realmSearchQuery));
                }
                ((ImageView) view1).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.toolbar_save_search_unchecked));
                searchQuery.setIsSavedSearch(false);
            }
        });
        // The starting icon reflects whether the query is already saved. A null query gets the
        // unchecked icon, although the view is hidden in that case.
        savedSearchIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), searchQuery != null && searchQuery.isSavedSearch() ? R.drawable.toolbar_saved_search : R.drawable.toolbar_save_search_unchecked));
    }

    /**
     * Plain holder for one result row. The core fields come from the RealmMachine when the item is
     * built. City, distance and state are filled later by setLiveData, only when a live unit
     * exists for the unit id.
     */
    public static class MachineItem {
        private int machineId;
        private int unitId;
        private String name;
        private String brand;
        private String model;
        private String category;
        private String linkImage;
        private String addressCity;
        private Double distance;
        private String unitState;

        public MachineItem(int machineId, int unitId, String name, String brand, String model, String category, String linkImage) {
            this.machineId = machineId;
            this.unitId = unitId;
            this.name = name;
            this.brand = brand;
            this.model = model;
            this.category = category;
            this.linkImage = linkImage;
        }

        void setLiveData(String addressCity, Double distance, String unitState, Integer heading) {
            this.addressCity = addressCity;
            this.distance = distance;
            this.unitState = unitState;
        }
    }
}
