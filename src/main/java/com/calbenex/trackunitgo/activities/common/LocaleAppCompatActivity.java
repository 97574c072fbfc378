package com.calbenex.trackunitgo.activities.common;

import androidx.appcompat.app.AppCompatActivity;

import com.calbenex.trackunitgo.helpers.AnalyticsKey;
import com.calbenex.trackunitgo.helpers.AnalyticsTracker;
import com.calbenex.trackunitgo.helpers.ScreenName;

import java.util.HashMap;

/**
 * Root of the app's screens. Each time a screen comes to the front it is reported as a screen
 * view under getScreenName(), with the event properties set for it.
 */
public abstract class LocaleAppCompatActivity extends AppCompatActivity {

    private HashMap<AnalyticsKey, String> mEventProperties;

    protected ScreenName getScreenName() {
        return ScreenName.Ignored;
    }

    protected void setEventProperties(HashMap<AnalyticsKey, String> eventProperties) {
        mEventProperties = eventProperties;
    }

    protected HashMap<AnalyticsKey, String> getEventProperties() {
        return mEventProperties;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is asked for first, because a screen may fill its event properties there.
        ScreenName screenName = getScreenName();
        AnalyticsTracker.trackScreenWithProperties(screenName, getEventProperties());
    }
}
