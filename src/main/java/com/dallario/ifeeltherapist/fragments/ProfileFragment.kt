/*
 * Builds the profile screen by inflating the layout, showing the alias and name fields as
 * read-only, writing the app's version name and code into a text view, and showing the
 * change-password button only for a "normal" login type read from stored preferences. Clicks on
 * that button and updates from the view model's user LiveData are passed to helper objects built
 * with this fragment. Each time the fragment resumes, it sets the activity title and asks the view
 * model to reload the user, which the observer then receives.
 */
package com.dallario.ifeeltherapist.fragments

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.firebase.analytics.FirebaseAnalytics
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.dallario.ifeeltherapist.viewmodels.ProfileViewModel
import app.ui.listeners.FragmentClickListener

class ProfileFragment : Fragment() {
    val viewModel: ProfileViewModel by viewModels()

    lateinit var alias: EditText
    lateinit var name: EditText
    lateinit var localeGroup: Spinner
    lateinit var saveButton: Button
    lateinit var changePassword: Button
    lateinit var versionAndSubversionText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentView = inflater.inflate(R.layout.fragment_profile, container, false)

        alias = fragmentView.findViewById(R.id.alias)
        // Disabling the field and also turning off activated and clickable keeps its value visible
        // but not editable.
        alias.setEnabled(false)
        alias.setActivated(false)
        alias.setClickable(false)

        name = fragmentView.findViewById(R.id.name)
        name.setEnabled(false)
        name.setActivated(false)
        name.setClickable(false)

        versionAndSubversionText = fragmentView.findViewById(R.id.version_and_subversion_text)
        // If the package lookup throws NameNotFoundException, the stack trace is printed and the
        // text view keeps the text from its layout.
        try {
            val pInfo: PackageInfo = context!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            val buildName = pInfo.versionName
            val buildCode = pInfo.versionCode
            // For example, version name 1.2 and code 12 produce "Build Name: 1.2 Build Code: 12".
            versionAndSubversionText.text = "Build Name: $buildName Build Code: $buildCode"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        localeGroup = fragmentView.findViewById(R.id.lang_group)
        // The MyAccount analytics event is logged with no parameters, only while the fragment is
        // attached and a stored user exists.
        if (isAdded) {
            val user = App.applicationContext().loadStoredUser()
            if (user != null) {
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.applicationContext())
                mFirebaseAnalytics.logEvent("MyAccount", null)
            }
        }
        saveButton = fragmentView.findViewById(R.id.save)
        changePassword = fragmentView.findViewById(R.id.change_password)
        val preferences = ObfuscatedPreferences(App.applicationContext(), "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER")
        // Changing the password is only offered for accounts that log in with a password
        if (preferences.contains("login_type")) {
            // The comparison ignores case, so "Normal" also shows the button. A null or other
            // value hides it. If the key is absent, neither branch runs and the layout's
            // visibility stays.
            val loginType = preferences.read("login_type")
            if (loginType != null && loginType.equals("normal", ignoreCase = true)) {
                changePassword.visibility = View.VISIBLE
            } else {
                changePassword.visibility = View.GONE
            }
        }
        changePassword.setOnClickListener(FragmentClickListener(this, 7))

        // Observing with viewLifecycleOwner ties the subscription to this view, so a recreated
        // view does not keep an old observer.
        viewModel.userLiveData.observe(viewLifecycleOwner, FragmentObserver(this, 1))

        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        activity!!.title = getString(R.string.profile)
        // The user loads on every resume, not just once, so the observer gets fresh data after
        // returning to this screen.
        viewModel.loadUser()
    }

    companion object {
        @JvmField
        val INITIAL_STATE = 0
    }
}
