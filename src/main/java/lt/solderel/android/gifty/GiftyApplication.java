/*
 * Holds process-wide state for the app: a static instance set in onCreate, an in-memory category
 * array, and string settings kept in a private SharedPreferences file named "prefs". The stored
 * language code feeds the localization delegate, which wraps the base context in attachBaseContext
 * and the application context in getApplicationContext, and reapplies the language on
 * configuration changes. Because attachBaseContext runs before onCreate, the preference file is
 * first opened from the base context there, and onCreate opens the same file again. Every setter
 * goes through setPref, which writes with apply, so later reads see the change at once while the
 * disk write happens in the background.
 */
package lt.solderel.android.gifty;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.UUID;

import lt.solderel.android.gifty.entities.Category;
import lt.solderel.android.gifty.helpers.GiftyCrittercism;

public class GiftyApplication extends MultiDexApplication {

    public static final String PREF_COUNTRY_LOCALE = "pref_locale";
    public static final String PREF_COUNTRY_URL = "pref_country";
    public static final String DEFAULT_URL = "https://present-shop.example/";
    public static final int MAX_IMAGE_LOAD_RETRIES = 3;

    private SharedPreferences prefs = null;
    private LocalizationApplicationDelegate localizationDelegate = new LocalizationApplicationDelegate();

    private static final String PREF_LANG = "PREF_LANG";
    public static final String LANG_EN = "en";
    public static final String LANG_LT = "lt";
    public static final String LANG_RU = "ru";
    public static final String LANG_LV = "lv";
    private static final String PREF_NAME = "PREF_NAME";
    private static final String PREF_COUNTRY_NAME = "country_name";


    private static GiftyApplication mInstance;

    /**
     * Starts empty rather than null, so getCategories and getCategoryByTag work before any fetch;
     * setCategories stores the caller's array itself, so later changes to that array show here.
     */
    private Category[] categories = new Category[0];

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        initializeCrashlytics();
        GiftyCrittercism.initCrittercism(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The instance has no base context yet, so preferences must be read through base;
        // getLanguage below depends on prefs being set.
        if (prefs == null) {
            prefs = base.getSharedPreferences("prefs", MODE_PRIVATE);
        }
        final String defaultLanguage = getLanguage();
        localizationDelegate.setDefaultLanguage(base, defaultLanguage);
        super.attachBaseContext(localizationDelegate.attachBaseContext(base));
    }

    @Override
    public Context getApplicationContext() {
        return localizationDelegate.getApplicationContext(super.getApplicationContext());
    }

    private void initializeCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(BuildConfig.CRASHLYTICS_ENABLED);
    }

    public Category[] getCategories() {
        return categories;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    /**
     * Linear scan returning the first category whose tag equals the argument, or null when none
     * does; with duplicate tags the earliest wins. Elements and their tags must be non-null, since
     * equals is called on each tag.
     */
    public Category getCategoryByTag(final String tag) {
        for (final Category category : categories) {
            if (category.tag.equals(tag)) {
                return category;
            }
        }
       return null;
    }

    public String getUid() {
        // Uses the platform's per-device ANDROID_ID when available; otherwise returns "root" plus
        // a UUID with its hyphens removed, 4 + 32 = 36 characters, generated anew on each call.
        final String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) {
            return id;
        }
        return "root" + UUID.randomUUID().toString().replace("-", "");
    }

    public void setSenderName(String customName) {
        setPref(PREF_NAME, customName);
    }

    public void setCountryUrlPrefix(String customCountry) {
        setPref(PREF_COUNTRY_URL, customCountry);
    }

    public void setCountryLocale(String locale) {
        setPref(PREF_COUNTRY_LOCALE, locale);
    }

    public String getCountryLocale() {
        return prefs.getString(PREF_COUNTRY_LOCALE, LANG_LT);
    }

    public void setCountryName(String countryName) {
        setPref(PREF_COUNTRY_NAME, countryName);
    }

    public String getCountryName(){
        return prefs.getString(PREF_COUNTRY_NAME, "Lietuva");
    }

    public String getSenderName() {
        return prefs.getString(PREF_NAME, "");
    }

    public String getCountryUrlPrefix() {
        return prefs.getString(PREF_COUNTRY_URL, DEFAULT_URL);
    }

    private void setPref(String pref, String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(pref, value);
        editor.apply();
    }

    /**
     * Accepts only the four supported codes; anything else, including null, is stored as "en".
     * Example: "de" stores "en", while "lv" stores "lv".
     */
    public void setLanguage(String lang) {
        if (lang != null) {
            if (lang.equals(LANG_EN) || lang.equals(LANG_LT) || lang.equals(LANG_RU) || lang.equals(LANG_LV)) {
                setPref(PREF_LANG, lang);
            } else {
                setPref(PREF_LANG, LANG_EN);
            }
        } else {
            setPref(PREF_LANG, LANG_EN);
        }
    }

    public String getLanguage() {
        String lang = prefs.getString(PREF_LANG, LANG_LT);
        if (BuildConfig.DEBUG_MODE) {
            Log.e("GiftyApplication", "getLanguage() language=" + lang);
        }
        return lang;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rewriting the stored value runs it through setLanguage's check before the delegate
        // applies the language to the new configuration.
        String currentLanguage = getLanguage();
        setLanguage(currentLanguage);
        localizationDelegate.onConfigurationChanged(this);
    }

    public static GiftyApplication getInstance() {
        return mInstance;
    }
}
