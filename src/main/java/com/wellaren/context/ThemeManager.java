/*
 * Copies two colour settings from string resources into one shared Theme when constructed. The
 * fields stay writable, so a change is picked up by screens built afterwards.
 */
package com.wellaren.context;

import android.content.Context;

import com.must.see.places.muwpuougxyzybeaqig.R;

/** The theme, read from the settings. */
public class ThemeManager {
    public final Theme theme = new Theme();

    public ThemeManager(Context context) {
        theme.PrimaryBgColor = context.getString(R.string.theme_primary_bg_color);
        theme.ActionBarBgColor = context.getString(R.string.theme_action_bar_bg_color);
    }

    public static class Theme {
        /** "DARK" selects the dark layouts, anything else the light ones. */
        public String PrimaryBgColor;
        /** The action bar's colour, as Color.parseColor reads it. */
        public String ActionBarBgColor;
    }
}
