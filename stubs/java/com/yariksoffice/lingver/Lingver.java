/*
 * Stand-in for the Lingver library (com.yariksoffice:lingver), which no registry here serves.
 * Keeps the app's chosen locale in its own preferences and applies it to the application and to the
 * contexts it is given. Members the app calls only.
 */
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class Lingver {

    private static final String PREFS = "lingver_stand_in";
    private static final String KEY_LANGUAGE = "language";

    private static Lingver instance;

    private final Application application;

    private Lingver(Application application) {
        this.application = application;
    }

    /**
     * Unlike the library, no activity or configuration callbacks are registered, so a
     * configuration change does not reapply the locale.
     */
    public static Lingver init(Application application) {
        instance = new Lingver(application);
        String language = prefs(application).getString(KEY_LANGUAGE, null);
        if (language != null) {
            apply(application, language);
        }
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver is not initialized");
        }
        return instance;
    }

    public void setLocale(Context context, String language) {
        prefs(application).edit().putString(KEY_LANGUAGE, language).apply();
        apply(application, language);
        apply(context, language);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
