/*
 * Language switching. The display name or code chosen by the user is mapped to a locale code, the
 * code is handed to App, and it becomes the JVM default. The application resources are then
 * updated, so strings loaded afterwards come out in the new language.
 */
package com.zalvavik.whitelabel.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zalvavik.whitelabel.component.App;

import java.util.Locale;

public class LanguageUtil {
    /**
     * languages and CODES are parallel arrays: the display name at index i maps to the code at
     * index i, so both must keep the same order and length.
     */
    public static String[] languages = {"English", "Deutsch"};
    private static final String[] CODES = {"en", "de"};

    /**
     * Switches the app's resources to the language (one of languages, or its code) and keeps the
     * choice in the app's settings, which App applies at the next start.
     */
    public static void updateLocale(Context context, String language) {
        // Example: "Deutsch" matches index 1 and becomes "de". A value that matches no name, such
        // as "de", is used as the code unchanged.
        String code = language;
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(language)) {
                code = CODES[i];
            }
        }
        App.setLanguage(code);
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        // The configuration is copied before the locale is set, so the live configuration is only
        // replaced through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
