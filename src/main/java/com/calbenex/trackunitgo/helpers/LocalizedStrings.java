package com.calbenex.trackunitgo.helpers;

import android.content.Context;

import androidx.annotation.StringRes;

import com.calbenex.trackunitgo.utils.CalbenexGoApplication;

/**
 * The app's translated texts, by resource id or by key.
 */
public final class LocalizedStrings {
    private static final LocalizedStrings instance = new LocalizedStrings();

    private LocalizedStrings() {
    }

    public static LocalizedStrings getInstance() {
        return instance;
    }

    public String getString(@StringRes int resId) {
        return CalbenexGoApplication.getAppContext().getString(resId);
    }

    /**
     * A dotted key names the string resource with dots as underscores, so
     * "event_type.alert.alarmtype.X" reads event_type_alert_alarmtype_X. A key without a
     * translation gives "".
     */
    public String getString(String key) {
        Context context = CalbenexGoApplication.getAppContext();
        int resId = context.getResources().getIdentifier(key.replace('.', '_'), "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : "";
    }
}
