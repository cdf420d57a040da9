package com.elraria.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's fonts to whole view trees.
 */
public class FontUtil {

    /**
     * Loaded once from the assets and reused, since each load reads the font file.
     */
    private static Typeface gothamBook;

    /**
     * Sets Gotham-Book on every TextView inside the group, at any depth. Buttons and edit texts
     * are TextViews too, so they get it as well.
     */
    public static void setTypeFace(Context context, ViewGroup group) {
        if (gothamBook == null) {
            gothamBook = Typeface.createFromAsset(context.getAssets(), "Gotham-Book.otf");
        }
        applyTypeFace(group, gothamBook);
    }

    private static void applyTypeFace(ViewGroup group, Typeface typeface) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                applyTypeFace((ViewGroup) child, typeface);
            }
        }
    }
}
