/*
 * Shows the terms-and-conditions licenses fetched from the backend as a list of expandable
 * elements. Each element renders its HTML body in a WebView, and in accept mode the user must
 * select a checkbox on every element before posting acceptance. onCreate reads the title and
 * READ_MODE extras, sets up the header and button, then calls loadData, which clears the list,
 * fetches the licenses and builds one element per license through generateElement. Two maps are
 * shared state: mClickedState holds each checkbox's selection and drives checkForAllChecked, while
 * mLicensesMap lets internal_redirect links in one body close that element and open another. Load
 * or accept failures show a dialog that retries the load or goes back.
 */
package com.calbenex.trackunitgo.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.activities.common.ToolbarAppCompatActivity;
import com.calbenex.trackunitgo.helpers.DialogHelper;
import com.calbenex.trackunitgo.helpers.LocalizedStrings;
import com.calbenex.trackunitgo.helpers.ScreenName;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.calbenex.trackunitgo.services.BackendClient;
import com.calbenex.trackunitgo.services.BackendService;
import com.calbenex.trackunitgo.services.response.GetLicenseAcceptResponse;
import com.calbenex.trackunitgo.services.response.GetLicensesResponse;
import com.calbenex.trackunitgo.utils.CalbenexGoApplication;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LicensesActivity extends ToolbarAppCompatActivity {

    public static final String TITLE = "Licenses";
    /**
     * Boolean intent extra, false by default. When true, the list is view-only: checkboxes and the
     * bottom bar stay hidden and back only slides out. When false, the user must accept, and going
     * back logs out.
     */
    public static final String READ_MODE = "READ_MODE";

    private boolean mIsReadMode;

    private LinearLayout mLicenseContainer; // Container for License elements.

    private TextView mHeaderText;
    private TextView mSubmit;

    private View mBottomContainer;
    private TextView mVersionText;
    private ScrollView mScrollView;

    /**
     * Set only from a successful license response. acceptTerms posts this id, and the accept
     * button is only enabled by checkForAllChecked after that response has set it, since
     * clearViews disables it at the start of every load.
     */
    private String mTermsAndConditionsId;
    private String mTermsAndConditionsVersion;

    // HashMap to contain the state of the individual license element's view. True means that the checkbox has been clicked
    private HashMap<View, Boolean> mClickedState = new HashMap<>();

    // HashMap to keep track of each license element.
    private HashMap<String, Pair<View, GetLicensesResponse.License>> mLicensesMap = new HashMap<>();


    @Override
    protected ScreenName getScreenName() {
        return ScreenName.TermsAndConditions;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        setupToolbar(getIntent().getStringExtra(TITLE));
        mIsReadMode = getIntent().getBooleanExtra(READ_MODE, false);

        mHeaderText = (TextView) findViewById(R.id.header);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getString(R.string.terms_and_conditions_item_privacy_policy_title));

        mScrollView = (ScrollView) findViewById(R.id.agreement_content);
        mLicenseContainer = (LinearLayout) findViewById(R.id.licenseContainer);
        mVersionText = (TextView) findViewById(R.id.versionTxt);
        mBottomContainer = findViewById(R.id.bottomContainer);
        // Stays hidden until a license response arrives, so the accept button cannot show before
        // there is anything to accept.
        mBottomContainer.setVisibility(View.GONE);
        mSubmit = (TextView) findViewById(R.id.continueBtn);

        if (mIsReadMode) { // Read mode only
            mHeaderText.setVisibility(View.GONE);

        } else { // Accept mode
            String header = getString(R.string.terms_and_conditions_header);
            String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
            // String.replace swaps every %@ in the header resource for the application label from
            // the package manager.
            header = header.replace("%@", appName);
            mHeaderText.setText(header);

            mSubmit.setText(getString(R.string.terms_and_conditions_accept_button));
            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptTerms();
                }
            });

            mHeaderText.setVisibility(View.VISIBLE);
        }

        // Runs in both modes; only the handling of the response differs.
        loadData();

    }

    /**
     * Resets everything a previous load built, so a retry from the error dialog starts from an
     * empty list and a disabled button instead of duplicating elements and leaving stale checkbox
     * entries.
     */
    private void clearViews() {
        if (mSubmit != null) {
            mSubmit.setEnabled(false);
        }
        if (mLicenseContainer != null) {
            mLicenseContainer.removeAllViews();
        }
        mLicensesMap.clear();
        mClickedState.clear();
    }

    private void loadData() {

        clearViews();

        Callback<GetLicensesResponse> cb = new Callback<GetLicensesResponse>() {
            @Override
            public void onResponse(Call<GetLicensesResponse> call, Response<GetLicensesResponse> response) {
                // A missing body or missing list is treated like an HTTP error and leads to the
                // retry dialog rather than an empty screen.
                if (response.isSuccessful() && response.body() != null && response.body().getList() != null) {
                    mTermsAndConditionsId = response.body().getId();
                    mTermsAndConditionsVersion = response.body().getVersion();

                    mVersionText.setText(mTermsAndConditionsVersion);

                    for (GetLicensesResponse.License i : response.body().getList()) {

                        // The map key is the header lowercased with spaces turned into
                        // underscores, e.g. "Privacy Policy" becomes "privacy_policy"; an
                        // internal_redirect link must end in exactly this key to reach the
                        // element. Two headers giving the same key leave only the later element
                        // reachable by link, though both stay on screen and both checkboxes are
                        // tracked.
                        String id = i.getHeader().toLowerCase().replace(" ", "_");
                        boolean expand = false;
                        // A single license is opened right away; with several, all start
                        // collapsed.
                        if (response.body().getList().size() == 1) {
                            expand = true;
                        }
                        View element = generateElement(i, expand);
                        mLicensesMap.put(id, new Pair<>(element, i));
                    }

                    if (mIsReadMode) {
                        mBottomContainer.setVisibility(View.GONE);
                    } else {
                        // Runs after every element is built so the button reflects all checkboxes;
                        // since each starts unselected, a non-empty list leaves the button
                        // disabled here.
                        checkForAllChecked();
                        mBottomContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<GetLicensesResponse> call, Throwable t) {
                showError();
            }
        };

        ((BackendService) BackendClient.getInstance().getService()).getLicenses().enqueue(cb);

    }

    /**
     * @param license The license for which the element should show data for.
     * @param expand  Determines if the the license element should be expanded
     * @return The generated element, populated and attached to the license container.
     */
    private View generateElement(final GetLicensesResponse.License license, boolean expand) {

        final LicensesActivity activity = this;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without attaching so it can be set up first; it is added to mLicenseContainer
        // further down, keeping the order of the response list.
        View il = inflater.inflate(R.layout.license_element, mLicenseContainer, false);
        final View element = il;
        if (element != null) {
            TextView header = (TextView) element.findViewById(R.id.header);
            header.setText(license.getHeader());

            final View mWebviewContainer = element.findViewById(R.id.webviewContainer);
            final ImageView imageView = (ImageView) element.findViewById(R.id.toggleBtn);

            // Setup elementCheckbox
            RelativeLayout mCheckbox = (RelativeLayout) element.findViewById(R.id.elementCheckbox);
            // Toggles the checkbox view's selected state and records it under that same view, so
            // checkForAllChecked sees the change at once.
            mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    mClickedState.put(v, v.isSelected());
                    checkForAllChecked();
                }
            });
            // Hidden in read mode but still entered in mClickedState below; only accept mode
            // consults that map.
            mCheckbox.setVisibility(mIsReadMode ? View.GONE : View.VISIBLE);

            // Set initial state to unclicked.
            mClickedState.put(mCheckbox, false);

            // listelement onclick listener
            final View listElement = element.findViewById(R.id.listelement);

            mLicenseContainer.addView(element);
            listElement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container's visibility tells whether the element is open, also after
                    // openElement or closeElement.
                    if (mWebviewContainer.getVisibility() == View.VISIBLE) {
                        // 90 degrees is the collapsed arrow angle and 270 the expanded one, the
                        // same values openElement and closeElement use.
                        imageView.animate().rotation(90).start();
                        mWebviewContainer.setVisibility(View.GONE);
                    } else {
                        // The body is reloaded and the link client reinstalled each time the
                        // element opens.
                        WebView webView = (WebView) element.findViewById(R.id.webview);
                        initWebView(element, license, webView);
                        imageView.animate().rotation(270).start();
                        mWebviewContainer.setVisibility(View.VISIBLE);
                    }
                }
            });

            if (expand) {
                openElement(element, license);
            }

        }
        return element;
    }

    private void showError() {
        // Cancel goes back through onBackPressed, which in accept mode also logs out. OK calls
        // loadData again, which first clears the partly built list. didShow needs no action.
        DialogHelper.showDismissDialog(this, getString(R.string.general_error_title), getString(R.string.general_error_message),
            LocalizedStrings.getInstance().getString(R.string.general_cancel), LocalizedStrings.getInstance().getString(R.string.general_ok), new DialogHelper.DismissListener() {
                @Override
                public void didCancel() {
                    LicensesActivity.this.onBackPressed();
                }

                @Override
                public void didConfirm() {
                    LicensesActivity.this.loadData();
                }

                @Override
                public void didShow() {

                }
            }
        );
    }


    private void acceptTerms() {
        // Posts the id from the last successful license load.
        Call<GetLicenseAcceptResponse> call = ((BackendService) BackendClient.getInstance().getService()).postAcceptLicense(mTermsAndConditionsId);
        Callback<GetLicenseAcceptResponse> cb = new Callback<GetLicenseAcceptResponse>() {
            public void onResponse(Call<GetLicenseAcceptResponse> call, Response<GetLicenseAcceptResponse> response) {
                // Both the HTTP status and the success flag in the body must hold; anything else
                // shows the error dialog, whose OK reloads the licenses rather than posting
                // acceptance again.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    Intent intent;
                    // A logged-in user goes straight to the fleet home; otherwise LoadingActivity
                    // runs the initial data download first.
                    if (UserSession.isLoggedIn()) {
                        intent = new Intent(LicensesActivity.this, FleetHomeActivity.class);
                    } else {
                        intent = new Intent(LicensesActivity.this, LoadingActivity.class);
                    }
                    // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so
                    // back cannot return to the terms.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    LicensesActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    LicensesActivity.this.showError();
                }
            }

            public void onFailure(Call<GetLicenseAcceptResponse> call, Throwable t) {
                t.printStackTrace();
                LicensesActivity.this.showError();
            }
        };
        call.enqueue(cb);
    }


    /**
     * Opens an individual license element.
     *
     * @param element The element to open.
     * @param license The object to retrieve data from.
     */
    private void openElement(View element, GetLicensesResponse.License license) {
        if (element != null && license != null) {
            WebView wb = (WebView) element.findViewById(R.id.webview);
            View mWebviewContainer = element.findViewById(R.id.webviewContainer);
            ImageView imageView = (ImageView) element.findViewById(R.id.toggleBtn);

            // Scrolls the outer list to its top before expanding, so a jump from an internal link
            // does not leave the view at the old scroll position.
            mScrollView.fullScroll(ScrollView.FOCUS_UP);
            initWebView(element, license, wb);

            imageView.animate().rotation(270).start();
            mWebviewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only collapses the element; its WebView content is replaced the next time it opens.
     */
    private void closeElement(View element) {
        View mWebviewContainer = element.findViewById(R.id.webviewContainer);
        ImageView imageView = (ImageView) element.findViewById(R.id.toggleBtn);

        imageView.animate().rotation(90).start();
        mWebviewContainer.setVisibility(View.GONE);
    }

    /**
     * Initializes and populates the webview for a license element.
     *
     * @param parentView The parent view.
     * @param license    The license object to retrieve data from.
     * @param wv         The webview to init.
     */
    private void initWebView(final View parentView, final GetLicensesResponse.License license, WebView wv) {
        // The body is HTML, passed as base64 so that "#" and "%" in it stay text. Its links are
        // routed through the client set below.
        wv.loadData(Base64.encodeToString(license.getBody().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
        // Both overloads are overridden because older platform versions call the String variant
        // and newer ones the WebResourceRequest variant; both lead to openLink.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openLink(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openLink(Uri.parse(url));
            }

            boolean openLink(Uri uri) {
                if (uri == null) {
                    return false;
                }

                // Matching is case-insensitive on the whole URL, so any link containing
                // internal_redirect/ is handled here. Its last path segment is looked up as a
                // license key, e.g. .../internal_redirect/privacy_policy opens the element keyed
                // privacy_policy and closes the one holding the link.
                if (uri.getPath() != null && uri.toString().toLowerCase().contains("internal_redirect/")) {
                    String id = uri.getLastPathSegment();
                    // An unknown key still reaches the return true below, so the tap is swallowed
                    // without navigating.
                    if (mLicensesMap.containsKey(id)) {

                        // close current
                        closeElement(parentView);

                        // open target
                        final Pair<View, GetLicensesResponse.License> pair = mLicensesMap.get(id);
                        if (pair != null && pair.first != null && pair.second != null) {
                            openElement(pair.first, pair.second);
                        }
                    }
                    return true; // <-- Drop the event !!
                }
                Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Without an app for the link, the tap does nothing.
                try {
                    startActivity(webIntent);
                } catch (ActivityNotFoundException e) {
                }
                // Returning true for external links too keeps the WebView on the license body; the
                // link opens in another app instead.
                return true;
            }
        });
    }

    /**
     * check if all of the licenses have been accepted
     * <p>
     * If this returns true, we disable the button
     * If false, we enable the button
     *
     * @return true if unaccepted licenses exist!
     */
    private boolean checkForAllChecked() {
        // Any tracked checkbox still false marks a missing acceptance. For example, with three
        // licenses and two selected, the flag is true and the button stays disabled.
        boolean mMissingAccept = false;
        for (Map.Entry<View, Boolean> e : mClickedState.entrySet()) {
            if (!e.getValue()) {
                mMissingAccept = true;
            }
        }

        if (mMissingAccept) {
            mSubmit.setEnabled(false);
        } else {
            mSubmit.setEnabled(true);
        }
        return mMissingAccept;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In read mode, back only returns with a slide. In accept mode, going back without
        // accepting logs the user out and finishes this screen.
        if (mIsReadMode) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            CalbenexGoApplication.getInstance().logout();
            finish();
        }
    }

}
