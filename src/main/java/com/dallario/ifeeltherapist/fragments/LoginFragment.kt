/*
 * Builds the login screen and ties it to a LoginViewModel through LiveData observers bound to the
 * view lifecycle. Clicks on the login button, the lost-password link and the eye icon all go to
 * LoginClickListener, told apart by an integer code. When the view model emits a token, the
 * fragment stores it, the login type and, for a non-empty email, the typed credentials, then asks
 * the view model to load the user. The loaded user triggers both a cable connection and a second
 * observer. Loading and error states go to the hosting activity, which must therefore be a
 * BaseActivity.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.dallario.ifeeltherapist.viewmodels.LoginViewModel
import kotlinx.coroutines.launch
import app.ui.listeners.LoginClickListener

/**
 * Fragment class for Login functionality.
 */
class LoginFragment : Fragment() {

    /**
     * viewModels() scopes the view model to this fragment, so it outlives configuration changes
     * but is not shared with the activity.
     */
    val viewModel: LoginViewModel by viewModels()
    lateinit var environment: TextView
    lateinit var changeEnvironment: TextView
    lateinit var email: EditText
    lateinit var password: EditText
    lateinit var lostPassword: TextView
    lateinit var eye: ImageView
    lateinit var layoutLoginError: LinearLayout
    lateinit var loginErrorText: TextView

    /**
     * This initializer runs when the fragment is constructed, so App.accessor.instance must
     * already be set by then.
     */
    val preferences = ObfuscatedPreferences(
        App.accessor.instance, "ifeeltherapist_preferences",
        "PREFERENCES_KEY_PLACEHOLDER"
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate view.
        val v = inflater.inflate(R.layout.fragment_login, container, false)

        // Get views references.
        email = v.findViewById(R.id.email)
        password = v.findViewById(R.id.password)
        lostPassword = v.findViewById(R.id.lost_password)

        environment = v.findViewById(R.id.environment)
        changeEnvironment = v.findViewById(R.id.change_environment)
        layoutLoginError = v.findViewById(R.id.layout_login_error)
        loginErrorText = v.findViewById(R.id.login_error_text)

        // Add click listeners.
        val login = v.findViewById<Button>(R.id.login)
        // The second argument tells the shared listener which control fired: 0 for login, 1 for
        // lost password, 2 for the eye icon.
        login.setOnClickListener(LoginClickListener(this, 0))
        lostPassword.setOnClickListener(LoginClickListener(this, 1))
        eye = v.findViewById(R.id.eye)
        eye.setOnClickListener(LoginClickListener(this, 2))

        // Set viewModel listeners.
        viewModel.user.observe(viewLifecycleOwner, Observer { user ->
            // Connect ActionCable when the user has a token.
            user.actionCableToken?.let {
                // lifecycleScope cancels this coroutine when the fragment is destroyed, so a
                // pending connection attempt does not outlive it.
                lifecycleScope.launch {
                    App.accessor.instance.connectCable(user.actionCableToken!!)
                }
            }
        })

        // Saves the user, registers the device and opens MainActivity.
        viewModel.user.observe(viewLifecycleOwner, FragmentObserver(this, 0))

        // Token and credentials are saved before loadUser is called, so anything reading them
        // while the user loads sees the new values.
        viewModel.token.observe(viewLifecycleOwner, Observer { token ->
            preferences.write("login_type", "normal")
            val authLogic = AuthLogic.Holder.instance
            authLogic.saveToken(authLogic.getPreferences(App.accessor.instance), token)
            // toString never returns null, so the let block always runs and only the isNotEmpty
            // check decides whether credentials are stored.
            email.text.toString()?.let {
                if (it.isNotEmpty())
                authLogic.saveCredentials(App.accessor.instance,email.text.toString(),password.text.toString())
            }
            viewModel.loadUser()
        })
        // These casts throw ClassCastException on the first loading or error value if the host is
        // not a BaseActivity.
        viewModel.loading.observe(viewLifecycleOwner, Observer { loading ->
            if (loading) {
                (activity as BaseActivity).showProgress()
            } else {
                (activity as BaseActivity).hideProgress()
            }
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { error ->
            (activity as BaseActivity).showSyncStatus(error)
        })

        // Hide environment selection.
        environment.visibility = View.GONE
        changeEnvironment.visibility = View.GONE

        // The error panel is shown here but never hidden in this fragment, so it keeps the latest
        // message for the rest of this view's life.
        viewModel.attemptsError.observe(viewLifecycleOwner) { s ->

            layoutLoginError.visibility = View.VISIBLE
            loginErrorText.text = s
        }
        return v
    }

    override fun onResume() {
        super.onResume()

        // Set title to screen.
        requireActivity().title = getString(R.string.login)
    }
}
