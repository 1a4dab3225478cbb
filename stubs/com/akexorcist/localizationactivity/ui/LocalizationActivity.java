package com.akexorcist.localizationactivity.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;

import java.util.Locale;

/**
 * Stand-in for the localization library's activity (not served by a package registry here),
 * written from this app's callers: an AppCompatActivity whose resources follow the stored
 * language; setLanguage stores a new language and re-creates the screen in it.
 */
public abstract class LocalizationActivity extends AppCompatActivity {

    private boolean created;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocalizationApplicationDelegate.applyLocale(this, getCurrentLanguage().getLanguage());
        super.onCreate(savedInstanceState);
        created = true;
    }

    public void setLanguage(String language) {
        if (getCurrentLanguage().equals(new Locale(language))) {
            return;
        }
        LocalizationApplicationDelegate.storeLanguage(this, language);
        LocalizationApplicationDelegate.applyLocale(getApplicationContext(), language);
        if (created) {
            recreate();
        }
    }

    public Locale getCurrentLanguage() {
        return new Locale(LocalizationApplicationDelegate.getLanguage(this));
    }
}
