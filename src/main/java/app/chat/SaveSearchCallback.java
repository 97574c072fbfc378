/*
 * Handles the name typed into the save-search dialog. It stores the name on the query and inserts
 * the query into Realm in a transaction. It then switches the toolbar icon to the saved state and
 * marks the fragment's current query as saved.
 */
package app.chat;

import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.helpers.DialogHelper;
import com.calbenex.trackunitgo.helpers.RealmProvider;
import com.calbenex.trackunitgo.services.realm.models.RealmSearchQuery;

import io.realm.Realm;

class SaveSearchCallback implements DialogHelper.InputDialogListener {
    final RealmSearchQuery searchQuery;
    final ImageView imageView;
    final SearchResultsFragment fragment;

    SaveSearchCallback(SearchResultsFragment outerInstance, final RealmSearchQuery realmSearchQuery, final ImageView imageView) {
        this.fragment = outerInstance;
        this.searchQuery = realmSearchQuery;
        this.imageView = imageView;
    }

    @Override
    public void onInput(final String s) {
        this.searchQuery.setName(s);
        // The Realm instance is closed when the block ends, after executeTransaction has committed
        // the insert.
        try (final Realm realm = RealmProvider.getRealm()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.insert(SaveSearchCallback.this.searchQuery);
                }
            });
        }
        this.imageView.setImageDrawable(ContextCompat.getDrawable(this.fragment.getContext(), R.drawable.toolbar_saved_search));
        this.fragment.searchQuery.setIsSavedSearch(true);
    }
}
