/*
 * Stand-in for the LocalizationActivity library, which no registry here serves: a small working
 * replacement with only what this app calls. The chosen locale is kept in SharedPreferences and
 * applied to each activity's context, so the app's texts follow it, after a restart too.
 */
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class LocalizationActivity extends AppCompatActivity {
    private static final String PREFERENCES = "localization";
    private static final String LANGUAGE = "language";
    private static final String COUNTRY = "country";

    @Override
    protected void attachBaseContext(Context newBase) {
        Context application = newBase.getApplicationContext();
        Locale fallback = application instanceof LocalizationApplication
                ? ((LocalizationApplication) application).getDefaultLanguage(newBase) : Locale.getDefault();
        super.attachBaseContext(applyLanguage(newBase, fallback));
    }

    /**
     * Keeps the new locale, applies it to the application's resources and recreates this activity
     * so its texts change.
     */
    public void setLanguage(Locale locale) {
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit()
                .putString(LANGUAGE, locale.getLanguage())
                .putString(COUNTRY, locale.getCountry())
                .apply();
        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        recreate();
    }

    /**
     * Returns a context whose resources use the kept locale, or the fallback when none is kept.
     */
    static Context applyLanguage(Context base, Locale fallback) {
        SharedPreferences preferences = base.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        Locale locale = preferences.contains(LANGUAGE)
                ? new Locale(preferences.getString(LANGUAGE, ""), preferences.getString(COUNTRY, ""))
                : fallback;
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
