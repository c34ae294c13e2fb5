package com.eldelor.eldelor.views.inheritedViews;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Hands out the typefaces for Persian text. No font file is named anywhere, so they are the system
 * typeface in the asked style.
 */
public class FontHelper {
    private static FontHelper instance;

    private FontHelper() {
    }

    public static FontHelper getInstance(Context context) {
        if (instance == null)
            instance = new FontHelper();
        return instance;
    }

    /**
     * style is a Typeface style: 0 normal, 1 bold.
     */
    public Typeface getPersianTextTypeface(int style) {
        return Typeface.create(Typeface.DEFAULT, style);
    }

    public static void setBold(TextView textView) {
        textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.BOLD));
    }
}
