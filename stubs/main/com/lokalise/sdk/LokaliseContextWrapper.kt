// Stand-in for the Lokalise SDK's LokaliseContextWrapper: serves the app's own resources in the locale chosen through Lokalise.setLocale.
package com.lokalise.sdk

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration

object LokaliseContextWrapper {

    @JvmStatic
    fun wrap(base: Context): ContextWrapper {
        val locale = Lokalise.currentLocale ?: return ContextWrapper(base)
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        return ContextWrapper(base.createConfigurationContext(configuration))
    }
}
