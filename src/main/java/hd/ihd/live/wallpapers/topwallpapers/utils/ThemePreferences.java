/*
 * Stores and reads a theme name in a private preferences file whose name comes from a string
 * resource, always under the same fixed key.
 */
package hd.ihd.live.wallpapers.topwallpapers.utils;

import android.content.Context;
import android.content.SharedPreferences;

import hd.ihd.live.wallpapers.topwallpapers.R;

public class ThemePreferences {

    SharedPreferences prefs;

    public ThemePreferences(Context context) {
        prefs = context.getSharedPreferences(
                context.getString(R.string.pref_label), Context.MODE_PRIVATE);
    }

    public void setTheme(String theme) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("APPTHEMEPREF",theme);
        // apply saves asynchronously, so the new value is visible to getTheme at once but may not
        // yet be on disk.
        editor.apply();
    }

    public String getTheme() {
        // DarkGreyTheme is returned when no theme has been saved.
        String theme = prefs.getString("APPTHEMEPREF","DarkGreyTheme");
        return theme;
    }

}
