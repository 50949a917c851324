/*
 * Shows the settings screen. initViews binds four rows, and onViewCreated gives each row a
 * SettingsClickListener with its own index from 0 to 3. onViewCreated also hands a preferences
 * object to the fragment-scoped SettingsViewModel and observes logout and error events. Because
 * onViewCreated reads the rows, initViews must already have run. Each resume sets the title and
 * copies any stored user into the view model.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.dallario.ifeeltherapist.viewmodels.SettingsViewModel
import app.ui.listeners.SettingsClickListener
import base.BaseFragment

class SettingsFragment : BaseFragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var profileLayout: RelativeLayout
    lateinit var passwordLayout: RelativeLayout
    lateinit var pinlockLayout: RelativeLayout
    lateinit var logoutLayout: RelativeLayout
    val viewModel: SettingsViewModel by viewModels()

    override fun initViews(view: View) {
        profileLayout = view.findViewById(R.id.profile)
        passwordLayout = view.findViewById(R.id.password)
        pinlockLayout = view.findViewById(R.id.pinlock)
        logoutLayout = view.findViewById(R.id.logout)
    }

    override fun onResume() {
        super.onResume()
        // activity!! throws if the fragment is not attached to an activity.
        activity!!.title = getString(R.string.settings)
        // A missing stored user leaves viewModel.user unchanged. Setting value directly is allowed
        // because onResume runs on the main thread.
        if (App.accessor.instance.loadStoredUser() != null) {
            viewModel.user.value = App.accessor.instance.loadStoredUser()!!
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The preferences object is rebuilt each time the view is created, from the application
        // instance, a name and a key string.
        viewModel.preferences =
            ObfuscatedPreferences(App.accessor.instance, "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER")

        // This observer is dropped when the view is destroyed. FragmentObserver gets this fragment
        // and the code 2.
        viewModel.userLoggedOut.observe(
            viewLifecycleOwner,
            FragmentObserver(this, 2)
        )

        profileLayout.setOnClickListener(
            SettingsClickListener(
                this,
                0
            )
        )
        pinlockLayout.setOnClickListener(
            SettingsClickListener(
                this,
                1
            )
        )
        passwordLayout.setOnClickListener(
            SettingsClickListener(
                this,
                2
            )
        )
        logoutLayout.setOnClickListener(
            SettingsClickListener(
                this,
                3
            )
        )

        viewModel.error.observe(viewLifecycleOwner, Observer<String> {
            showErrorDialog(it)
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }
}
