// Stand-in for the Lokalise SDK's Lokalise object: the app keeps its own strings; only the chosen locale is applied.
package com.lokalise.sdk

import java.util.Locale

object Lokalise {

    /** The locale chosen through setLocale, or null while none was chosen in this process. */
    @Volatile
    var currentLocale: Locale? = null
        private set

    @JvmStatic
    fun setLocale(language: String) {
        val locale = Locale(language)
        currentLocale = locale
        Locale.setDefault(locale)
    }
}
