/*
 * Each call fetches the default shared preferences from androidx PreferenceManager. Setters use
 * apply, so new values are readable at once and reach disk later. Getters return the given default
 * when the key is absent.
 */
package lt.solderel.android.gifty.helpers;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Reads and writes single values in the default shared preferences.
 */
public class StorageUtils {

    public static void setBool(String key, boolean value, Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, value).apply();
    }

    public static boolean getBool(String key, boolean defaultValue, Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, defaultValue);
    }

    public static void setString(String key, String value, Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue, Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, defaultValue);
    }
}
