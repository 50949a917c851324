/*
 * Reads the current locale from resources and switches the app language. Switching saves the code
 * under language_key in the default shared preferences, sets the JVM default locale, and returns a
 * context built from a copied configuration with that locale. Only the returned context carries
 * the new locale, not the one passed in.
 */
package app.ui

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.preference.PreferenceManager
import java.util.Locale

// Helpers for reading and switching the app locale
object LocaleUtils {
    fun getLocale(res: Resources): Locale {
        val conf = res.configuration
        // Before API 24 only the single locale field exists. From 24 on, the first entry of the
        // locale list is used.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) conf.locales.get(0) else conf.locale
    }

    fun setLocale(context: Context, language: String): Context {
        persist(context, language)
        return createLocaleContext(context, language)
    }

    private fun persist(context: Context, language: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        editor.putString("language_key", language)
        editor.commit()
    }

    fun createLocaleContext(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
