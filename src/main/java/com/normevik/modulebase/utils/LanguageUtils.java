package com.normevik.modulebase.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.normevik.modulebase.R;

import java.util.Locale;

/**
 * Applies the language chosen in the app (SP languageId, an index into R.array.language_codes; 0 follows the
 * system).
 */
public class LanguageUtils {

    /** The language's code as the web services take it (the device's language for the default, 0). */
    public static String getWebLanguage(int languageId) {
        return languageId > 0 && languageId < WEB.length ? WEB[languageId] : Locale.getDefault().getLanguage();
    }

    private static final String[] WEB = {"", "en", "zh"};

    public static Context setDefaultLanguage(Context context, int languageId) {
        String[] codes = context.getResources().getStringArray(R.array.language_codes);
        if (languageId <= 0 || languageId >= codes.length) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(codes[languageId]));
        return context.createConfigurationContext(configuration);
    }
}
