/*
 * Saves a language code in the app's private preferences and returns contexts whose configuration
 * uses that language. setLocale reads the saved code, falling back to "en", and setNewLocale saves
 * a new code first. Both also change the JVM default locale. The language only takes effect in the
 * returned context, which the shown activities pass on from attachBaseContext.
 */
package greyhound.xh.m.Language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the chosen language code in the package-named preferences and wraps contexts so their
 * resources load in that language. English until a language is chosen.
 */
public class LocaleManager {

    private static final String LANGUAGE_KEY = "language";

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguagePref(context));
    }

    public static Context setNewLocale(Context context, String language) {
        // commit writes before returning, so the next activity's attachBaseContext already reads
        // the new code.
        prefs(context).edit().putString(LANGUAGE_KEY, language).commit();
        return updateResources(context, language);
    }

    public static String getLanguagePref(Context context) {
        return prefs(context).getString(LANGUAGE_KEY, "en");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // This changes the process-wide default, which also affects locale-dependent formatting
        // outside resources.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // The context passed in is left unchanged; only the returned context loads resources in
        // the chosen language.
        return context.createConfigurationContext(config);
    }
}
