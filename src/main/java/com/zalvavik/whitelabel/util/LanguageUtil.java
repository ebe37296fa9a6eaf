package com.zalvavik.whitelabel.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtil {
    public static String[] languages = {"English", "Français", "Deutsch"};
    private static final String[] CODES = {"en", "fr", "de"};

    /**
     * Switches the app's resources to the language (one of languages, or its code).
     */
    public static void updateLocale(Context context, String language) {
        String code = language;
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(language)) {
                code = CODES[i];
            }
        }
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
