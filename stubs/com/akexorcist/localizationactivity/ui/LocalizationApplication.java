/*
 * Stand-in for the LocalizationActivity library's application class (no registry here serves
 * it): applies the kept locale, or getDefaultLanguage when none is kept, to the app's context.
 */
package com.akexorcist.localizationactivity.ui;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

public abstract class LocalizationApplication extends Application {

    public abstract Locale getDefaultLanguage(Context context);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocalizationActivity.applyLanguage(base, getDefaultLanguage(base)));
    }
}
