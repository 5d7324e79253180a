/*
 * Looks the colour up by name at run time, so any colour resource named "actionbar_" plus a theme
 * name works; getIdentifier yields 0 for an unknown name, and then null is returned.
 */
package com.veldaro.doros;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Provides the action bar's look by theme name, from the colour resource "actionbar_" + name.
 */
final class ThemeProvider {
    Drawable getTheme(Context context, String name) {
        int id = context.getResources().getIdentifier("actionbar_" + name, "color", context.getPackageName());
        return id != 0 ? new ColorDrawable(context.getResources().getColor(id)) : null;
    }
}
