package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Stand-in for the localization library's application delegate (not served by a package registry
 * here), written from this app's callers: keeps the chosen language and applies it to the
 * resources of the contexts handed to it.
 */
public class LocalizationApplicationDelegate {

    private static final String PREFS = "localization";
    private static final String KEY_LANGUAGE = "language";
    private static String defaultLanguage = Locale.getDefault().getLanguage();

    public void setDefaultLanguage(Context context, String language) {
        defaultLanguage = language;
    }

    public Context attachBaseContext(Context context) {
        applyLocale(context, getLanguage(context));
        return context;
    }

    public Context getApplicationContext(Context applicationContext) {
        applyLocale(applicationContext, getLanguage(applicationContext));
        return applicationContext;
    }

    public void onConfigurationChanged(Context context) {
        applyLocale(context, getLanguage(context));
    }

    /** The stored language, or the default one until a language is chosen. */
    public static String getLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, defaultLanguage);
    }

    public static void storeLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).commit();
    }

    public static void applyLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Resources resources = context.getResources();
        if (locale.equals(resources.getConfiguration().getLocales().get(0))) {
            return;
        }
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
