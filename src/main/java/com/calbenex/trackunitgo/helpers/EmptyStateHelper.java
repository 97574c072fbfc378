/*
 * Picks the icon and the text shown in place of an empty list, for three cases: the list's own
 * content, a load error, or a missing location. The location-aware pair checks noLocation first
 * and otherwise falls back to the plain pair, which checks hasError. Every text path ends in the
 * same String compose, so all variants share one look.
 */
package com.calbenex.trackunitgo.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.utils.CalbenexGoApplication;

/**
 * Icon and text of a list's empty state: the list's own, or the load-error or no-location
 * variant.
 */
public final class EmptyStateHelper {

    private EmptyStateHelper() {
    }

    public static Drawable getIcon(boolean hasError, @DrawableRes int emptyIcon) {
        // With hasError the caller's emptyIcon is ignored and the shared error drawable is loaded
        // through the application context.
        return ContextCompat.getDrawable(CalbenexGoApplication.getAppContext(), hasError ? R.drawable.icon_load_error : emptyIcon);
    }

    /**
     * The title in bold, then the body on the next line.
     */
    public static CharSequence getText(boolean hasError, String title, String body) {
        if (hasError) {
            // The error variant replaces both the caller's title and body with fixed string
            // resources.
            return compose(R.string.empty_state_error_title, R.string.empty_state_error_body);
        }
        return compose(title, body);
    }

    /**
     * Without a location the no-location variant wins over the error one.
     */
    public static Drawable getLocationAwareIcon(boolean hasError, boolean noLocation, @DrawableRes int emptyIcon) {
        if (noLocation) {
            return ContextCompat.getDrawable(CalbenexGoApplication.getAppContext(), R.drawable.icon_no_location);
        }
        return getIcon(hasError, emptyIcon);
    }

    /**
     * Uses the same precedence as getLocationAwareIcon, so icon and text always describe the same
     * case.
     */
    public static CharSequence getLocationAwareText(boolean hasError, boolean noLocation, String title, String body) {
        if (noLocation) {
            return compose(R.string.empty_state_no_location_title, R.string.empty_state_no_location_body);
        }
        return getText(hasError, title, body);
    }

    /**
     * Resolves both resource ids with the application context, then styles them like
     * caller-supplied strings.
     */
    private static CharSequence compose(int title, int body) {
        Context context = CalbenexGoApplication.getAppContext();
        return compose(context.getString(title), context.getString(body));
    }

    private static CharSequence compose(String title, String body) {
        SpannableStringBuilder text = new SpannableStringBuilder(title);
        // The span covers only the title, and the exclusive flags keep the appended text outside
        // it. For "No machines" (11 chars), chars 0 to 11 are bold, and the newline and body stay
        // normal. The title must not be null, because its length is read.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text.append('\n').append(body);
    }
}
