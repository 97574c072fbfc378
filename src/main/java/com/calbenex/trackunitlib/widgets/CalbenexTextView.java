/*
 * Builds styled text piece by piece. addText appends to whatever the view already shows, and
 * Spannables.addColor wraps a string in a foreground-colour span over its full length, so the two
 * together add coloured pieces one after another.
 */
package com.calbenex.trackunitlib.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that can append text while keeping the spans already set.
 */
public class CalbenexTextView extends AppCompatTextView {

    public CalbenexTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addText(CharSequence text) {
        append(text);
    }

    public static class Spannables {
        public static CharSequence addColor(String text, @ColorInt int color) {
            SpannableString spannable = new SpannableString(text);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of this piece from
            // taking on the colour.
            spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }
}
