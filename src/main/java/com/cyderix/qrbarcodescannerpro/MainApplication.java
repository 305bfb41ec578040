/*
 * Makes English the fallback locale the localization library uses when no language has been
 * chosen.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.Context;

import com.akexorcist.localizationactivity.ui.LocalizationApplication;

import java.util.Locale;

public class MainApplication extends LocalizationApplication {
    @Override
    public Locale getDefaultLanguage(Context context) {
        return new Locale("en");
    }
}
