/*
 * Reacts to a locale picked in IdentityActivity. If the locale differs from the one the activity's
 * resources use, it applies it to the app and to Lokalise and restarts IdentityActivity; if it
 * matches, it only continues the normal start. Both paths set the "firstTimeLanguage" and
 * "firstTime" preferences to "true".
 */
package com.dallario.ifeeltherapist.activities

import android.content.Intent
import android.icu.util.ULocale
import android.os.Build
import android.view.View
import com.dallario.ifeeltherapist.R
import com.lokalise.sdk.Lokalise
import app.ui.LocaleUtils
import java.util.HashMap
import java.util.Locale

class LocaleChangeListener(val activity: IdentityActivity) : IdentityActivity.ItemSelectListener {
    override fun onItemSelected(v: View, sentLocale: String) {
        // From API 24 the tag is parsed as an ICU ULocale and converted back with toLocale()
        // before comparing; older versions use java.util.Locale directly. Equality is exact, so a
        // tag such as "es" differs from a resource locale that also carries a country, such as
        // es_ES, and takes the restart path.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ULocale(sentLocale) else Locale(sentLocale)
        var currentResourceLocale = LocaleUtils.getLocale(activity.resources)
        val localeParameters = HashMap<String, String>()
        localeParameters["locale"] = sentLocale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (currentResourceLocale != (locale as ULocale).toLocale()) {
                LocaleUtils.setLocale(activity, sentLocale)
                Lokalise.setLocale(sentLocale)
                // preferences!! throws if the model holds no preferences object.
                activity.model.preferences!!.write("firstTimeLanguage", "true")
                activity.model.preferences!!.write("firstTime", "true")
                val intent = Intent(activity, IdentityActivity::class.java)
                // CLEAR_TOP plus finishAffinity leaves no activity built with the old resources on
                // the back stack.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
                activity.finishAffinity()
            } else {
                activity.model.preferences!!.write("firstTimeLanguage", "true")
                activity.model.preferences!!.write("firstTime", "true")

                val currentFragment = activity.supportFragmentManager.findFragmentById(R.id.container)
                // Same locale, so nothing restarts; handleIntent runs only if the container holds
                // no fragment yet and the model is not loading.
                if (currentFragment == null && !activity.model.isLoading) {
                    activity.handleIntent()
                }

            }

        } else {
            if (currentResourceLocale != locale) {
                LocaleUtils.setLocale(activity, sentLocale)

                Lokalise.setLocale(sentLocale)
                activity.model.preferences!!.write("firstTimeLanguage", "true")
                activity.model.preferences!!.write("firstTime", "true")

                val intent = Intent(activity, IdentityActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
                activity.finishAffinity()
            } else {
                activity.model.preferences!!.write("firstTimeLanguage", "true")
                activity.model.preferences!!.write("firstTime", "true")

                val currentFragment = activity.supportFragmentManager.findFragmentById(R.id.container)
                if (currentFragment == null && !activity.model.isLoading) {
                    activity.handleIntent()
                }
            }

        }
    }

    /**
     * Plain clicks are ignored; only onItemSelected acts.
     */
    override fun onClick(v: View) {
        //Do nothing
    }
}
