/*
 * One LiveData observer class serves three screens, and the kind code picks the branch: 0 treats
 * the value as a logged-in UserBO for LoginFragment, 1 as a loaded profile for ProfileFragment,
 * and any other code as a logout Boolean for SettingsFragment. Each branch casts both the emitted
 * value and the target fragment, so a kind that doesn't match its fragment throws
 * ClassCastException. Login saves the user, starts the cable connection and token upload, then
 * opens MainActivity. Profile fills the form and restarts into MainActivity when a saved locale
 * differs. Logout clears stored state and opens IdentityActivity.
 */
package com.dallario.ifeeltherapist.fragments

import android.content.Intent
import android.preference.PreferenceManager
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.firebase.installations.FirebaseInstallations
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.IdentityActivity
import com.dallario.ifeeltherapist.activities.MainActivity
import com.dallario.ifeeltherapist.activities.ProfileActivity
import com.dallario.ifeeltherapist.domain.MyLocaleBO
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.lokalise.sdk.Lokalise
import com.google.android.gms.tasks.OnCompleteListener
import app.chat.LocalesSpinnerAdapter
import app.ui.LocaleUtils
import app.ui.listeners.MultiActionClickListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

class FragmentObserver(val target: Fragment, val kind: Int): Observer<Any> {

    override fun onChanged(o: Any) {

        when (kind) {

            0 -> { //LoginFragment

                // After these casts, o and target are smart-cast to UserBO and LoginFragment for
                // the rest of the branch.
                o as UserBO
                target as LoginFragment
                var user: UserBO? = o

                // The user returned by saveUser replaces the emitted one, and the later email,
                // token and locale reads use it.
                user =
                    App.getInstance()
                        .saveUser(user!!)
                target.preferences.write("hasLogged", "true")
                val map: MutableMap<String, String> = HashMap()
                map["user"] = user.email!!
                map["provider"] = ""
                if (user.actionCableToken != null) {
                    // The cable connection runs in GlobalScope, so it is not cancelled when the
                    // fragment goes away.
                    GlobalScope.launch {
                        App.getInstance().connectCable(user.actionCableToken!!)
                    }
                }
                // Forces a fresh installation token; only a successful task sends it to the view
                // model, and a failure is dropped without notice.
                FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(OnCompleteListener { task ->
                    if (task.isSuccessful) target.viewModel.sendFirebaseToken(task.result.token)
                })
                val context = App.getInstance()
                // Reads the chosen language from the default shared preferences, falling back to
                // the device configuration's language code.
                val lang =
                    PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getString("language_key", context.resources.configuration.locale.language)
                // Example: user.locale "es" with lang "es" opens MainActivity at once; "es"
                // against "en" still opens it if the fragment is attached; a blank locale returns
                // without navigating.
                if (user.locale == lang) {
                    target.startActivity(Intent(target.activity, MainActivity::class.java))
                    target.requireActivity().finish()
                } else {
                    // Stays on this screen when user.locale is blank. Otherwise it navigates
                    // only while the fragment is still attached.
                    if (user.locale.isBlank()) {
                        return
                    }
                    if (target.activity != null && target.isAdded) {
                        target.startActivity(Intent(target.activity, MainActivity::class.java))
                        target.requireActivity().finish()
                    }
                }

            }

            1 -> { //ProfileFragment

                o as UserBO
                target as ProfileFragment

                // Saves the view model's current user rather than the emitted o, and throws if
                // that LiveData holds no value.
                App.getInstance()
                    .saveUser(target.viewModel.userLiveData.value!!)

                target.alias.setText(o.nickname)
                target.name.setText(o.name)

                // Adapter for locales spinner

                val adapter: ArrayAdapter<MyLocaleBO> = LocalesSpinnerAdapter(App.registry, Glide.with(target.activity!!), target.activity!!)

                adapter.setDropDownViewResource(R.layout.item_locale)
                target.localeGroup.adapter = adapter

                // There is no break, so if several registry entries share the user's locale the
                // last match stays selected; with no match the spinner keeps its default
                // selection.
                for (i in 0 until App.registry.size) {
                    if (o.locale == App.registry[i].locale) {
                        target.localeGroup.setSelection(i)
                    }
                }

                // Click listener for save button

                target.saveButton.setOnClickListener(MultiActionClickListener(target, o, 2))

                // The locale is compared, and possibly switched, only after the view model marks
                // an update and only while the fragment is attached.
                if (target.viewModel.updated) {
                    if (target.activity != null && target.isAdded) {

                        val activity = target.activity as ProfileActivity
                        val locale = target.viewModel.userLiveData.value!!.locale!!
                        // Example: an activity in Locale("en") with a saved locale "fr" differs,
                        // so the app and Lokalise switch to fr and MainActivity restarts on the
                        // support fragment.
                        if (LocaleUtils.getLocale(activity.resources) != Locale(locale)) {
                            LocaleUtils.setLocale(activity, locale)
                            Lokalise.setLocale(locale)

                            val intent = Intent(activity, MainActivity::class.java)
                            intent.putExtra("fragment", "support")
                            activity.startActivity(intent)
                            activity.finish()
                        }

                    }
                }

            }

            else -> { //SettingsFragment

                // Only true triggers the logout; false does nothing.
                o as Boolean
                target as SettingsFragment

                if (o) {
                    val intent = Intent(target.activity, IdentityActivity::class.java)
                    // Copies firstTime, hasLogged and environment into the intent before the
                    // stores are wiped, so those values survive the clear.
                    if (target.viewModel.obfuscatedPreferences!!.contains("firstTime")) {
                        intent.putExtra("firstTime", target.viewModel.obfuscatedPreferences!!.read("firstTime"))
                    }
                    if (target.viewModel.obfuscatedPreferences!!.contains("hasLogged")) {
                        intent.putExtra("hasLogged", target.viewModel.obfuscatedPreferences!!.read("hasLogged"))
                    }
                    if (target.viewModel.obfuscatedPreferences!!.contains("environment")) {
                        intent.putExtra("environment", target.viewModel.obfuscatedPreferences!!.read("environment"))
                    }
                    // Removes the credential and token keys from a separate preferences store
                    // opened by name and key.
                    val prefs = ObfuscatedPreferences(App.getInstance(), "uadsfgnoisuyfgisudfgaopsadfjuneingaeq", "<CREDENTIALS_KEY>")
                    prefs.remove("user")
                    prefs.remove("pass")
                    prefs.remove("token")
                    prefs.remove("token_created")
                    // commit() writes the clear synchronously, so it is done before
                    // IdentityActivity starts.
                    target.viewModel.obfuscatedPreferences!!.preferences!!.edit().clear().commit()
                    App.getInstance().clearUser()
                    target.startActivity(intent)
                    // Finishing is skipped if the fragment has already detached from its activity.
                    if (target.activity != null && target.isAdded) {
                        target
                            .activity!!
                            .finish()
                    }
                }

            }

        }

    }

}
