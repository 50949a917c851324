/*
 * Entry activity that decides where a launch ends up. It loads or restores the user through
 * IdentityViewModel, routes deep links and push extras to MainActivity, shows the login or
 * password-recovery fragment, and checks a minimum version reported by the server. onCreate copies
 * launch extras into preferences, calls startup and observes the view model's LiveData. The user
 * stream calls handleIntent, and the locale/version stream calls checkVersion, which picks one of
 * four outcomes: auto-login, routing, a language dialog or a version dialog. Both paths share the
 * view model's flags (isAuthorized, isStarted, isSynced, isLoading, isReady, isInitialized) and
 * currentFragment, which is set before every showFragment call.
 */
package com.dallario.ifeeltherapist.activities

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.appsflyer.AppsFlyerLib
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.MyLocaleBO
import com.dallario.ifeeltherapist.fragments.LoginFragment
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.dallario.ifeeltherapist.viewmodels.IdentityViewModel
import app.ui.AchievementDialog
import app.ui.VersionDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.listeners.IdentityObserver
import app.listeners.TokenCompleteListener
import app.ui.listeners.RecoverPasswordFragment

class IdentityActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any observer is registered, so every callback below can use it
     * without a null check.
     */
    lateinit var viewModel: IdentityViewModel
    val model: IdentityViewModel get() = viewModel
    /**
     * Each routing branch sets this just before calling showFragment, which adds it to the
     * container.
     */
    lateinit var currentFragment: Fragment
    /**
     * Request code passed to requestPermissions when asking for the notification permission in
     * checkVersion.
     */
    val permissionRequestCode = 100

    /**
     * Hidden by showFragment once a fragment is on screen.
     */
    lateinit var splashView: RelativeLayout

    override fun onPostResume() {
        super.onPostResume()
    }


    override fun onResume() {
        super.onResume()
    }


    override fun onStart() {
        super.onStart()
    }


    // Auth User if stored and navigate through fragments to correct location
    fun handleIntent() {

        // First branch runs when a user is loaded but the view model is not flagged authorized.
        // Checks go in order: reset link, "blog", "audio", then any other URI stops with no
        // navigation, and only a launch with no URI reaches the extras.
        if (intent != null && !viewModel.isAuthorized && viewModel.userLiveData.value != null) {

            val dataIntent = intent
            val uri = dataIntent.data
            val extras = dataIntent.extras
            if (uri != null && uri.toString().contains("users/password/edit")) {
                currentFragment = RecoverPasswordFragment()
                val args = Bundle()
                // The token is everything after the first "=", so
                // "...users/password/edit?reset_password_token=abc" gives "abc". With no "=",
                // indexOf returns -1 and the whole URI string is used.
                val resetPasswordToken =
                    uri.toString().substring(uri.toString().indexOf("=") + 1)
                args.putString("reset_password_token", resetPasswordToken)
                currentFragment.arguments = args
                showFragment()
                // Setting isSynced stops checkVersion from starting the stored-credential login
                // while the reset screen is open.
                viewModel.isSynced = true
                return
            }
            if (uri != null && dataIntent.dataString!!.contains("blog")) {
                // Setting isStarted also blocks auto-login in checkVersion; the full data string
                // goes to MainActivity as its "fragment" extra.
                viewModel.isStarted = true
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("fragment", dataIntent.dataString)
                startActivity(intent)
                finish()
                return
            }
            if (uri != null && dataIntent.dataString!!.contains("audio")) {
                viewModel.isStarted = true
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("fragment", dataIntent.dataString)
                startActivity(intent)
                finish()
                return
            }
            if (uri != null) {
                return
            }


            val intent = Intent(this, MainActivity::class.java)
            if (extras != null) {
                // A "source" other than "chat" is parsed as the "patient" id, so "42" becomes 42.
                // A value such as "abc" fails to parse, the exception is printed and MainActivity
                // still starts without a patient.
                val source = extras.getString("source")
                if (source != null) {
                    if (source != "chat") {
                        try {
                            intent.putExtra("patient", source.toInt())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        startActivity(intent)
                        finish()
                        return
                    }
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                    return
                }
                val from = extras.getString("from")
                // A "from" value ending in "push" opens MainActivity on the blog.
                if (from != null && from.endsWith("push")) {
                    viewModel.isStarted = true
                    intent.putExtra("fragment", "blog")
                    startActivity(intent)
                    finish()
                    return
                }
            }



            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else if (intent != null && !viewModel.isAuthorized) {
            val dataIntent = intent
            val uri = dataIntent.data
            if (uri != null && uri.toString().contains("users/password/edit")) {
                currentFragment = RecoverPasswordFragment()
                val args = Bundle()
                val resetPasswordToken =
                    uri.toString().substring(uri.toString().indexOf("=") + 1)
                args.putString("reset_password_token", resetPasswordToken)
                currentFragment.arguments = args
                showFragment()
                viewModel.isSynced = true
                return
            }

            if (uri != null && uri.toString().contains("users/unlock")) {
                val unlockLink =
                    uri.toString().substring(uri.toString().indexOf("=") + 1)
                // The result comes back through the unlockedLiveData observer set up in onCreate.
                viewModel.unlock(unlockLink)
                return
            }

            val app = App.getInstance()

            // The stored user's id becomes the AppsFlyer customer id before the session is logged.
            if (app.loadStoredUser() != null) {
                AppsFlyerLib.getInstance()
                    .setCustomerUserId("" + app.loadStoredUser()!!.id)
            }

            AppsFlyerLib.getInstance().logSession(app)
            currentFragment = LoginFragment()
            showFragment()

            // User has stored session data, start our MainActivity
        } else
            if (viewModel.userLiveData.value != null )
            {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            // User not stored, show login
        } else {
            // Reached when there is no loaded user and either no intent or the view model is
            // already authorized.
            val app = App.getInstance()


            if(app.loadStoredUser()!=null)
            {
                AppsFlyerLib.getInstance().setCustomerUserId(""+app.loadStoredUser()!!.id)
            }
            AppsFlyerLib.getInstance().logSession(app)

            currentFragment = LoginFragment()
            showFragment()
        }
    }



    /**
     * Uses add rather than replace, so repeated calls stack fragments in R.id.container; callers
     * guard against that where they can. commitAllowingStateLoss lets LiveData callbacks commit
     * after onSaveInstanceState without throwing.
     */
    fun showFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            R.anim.enter_from_right, R.anim.exit_to_left,
            R.anim.enter_from_left, R.anim.exit_to_right
        )
        fragmentTransaction.add(R.id.container, currentFragment)
        fragmentTransaction.commitAllowingStateLoss()
        splashView!!.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the window decor.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar_FullScreen)
        super.onCreate(savedInstanceState)
        // Must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        setContentView(R.layout.activity_identity)

        // ViewModelProvider returns the same instance across configuration changes, so the flags
        // survive rotation.
        viewModel =
            ViewModelProvider(this)[IdentityViewModel::class.java]

        val app = App.getInstance()

        FirebaseApp.initializeApp(app.applicationContext)

        val progressBar = findViewById<View>(R.id.progress_spinner) as ProgressBar?
        progressLayout = findViewById<View>(R.id.layout_progress_spinner) as RelativeLayout
        splashView = findViewById<View>(R.id.layout_splash) as RelativeLayout

        // Preferences are set here because the extras handling below dereferences them with !!.
        viewModel.setObfuscatedPreferences(
            ObfuscatedPreferences(
                app,
                "ifeeltherapist_preferences",
                "PREFERENCES_KEY_PLACEHOLDER"
            )
        )


        if (intent != null && intent.extras != null) {
            // String?.toBoolean() is true only for "true" (any case), so a missing "firstTime"
            // gives false.
            if (intent.extras!!.containsKey("hasLogged")) {
                viewModel.isInitialized = intent.extras!!.getString("firstTime").toBoolean()
                viewModel.getObfuscatedPreferences()!!
                    .write("firstTime", viewModel.isInitialized.toString() + "")
                viewModel.isReady = intent.extras!!.getString("hasLogged").toBoolean()
                viewModel.getObfuscatedPreferences()!!
                    .write("hasLogged", viewModel.isReady.toString() + "")
            }

            if (intent.extras!!.containsKey("environment")) {
                viewModel.getObfuscatedPreferences()!!.write(
                    "environment",
                    intent.extras!!["environment"] as String
                )
            }
        }


        viewModel.startup()

        // Runs on every user emission, including null. The cable connects on GlobalScope, which is
        // not tied to this activity's lifecycle. The Firebase installation token is fetched with a
        // forced refresh, and handleIntent then routes.
        viewModel.userLiveData
            .observe(this) { userBO ->
                if (userBO != null && userBO.actionCableToken != null) {
                    GlobalScope.launch {
                        App.getInstance().connectCable(userBO.actionCableToken!!)
                    }
                }

                FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(
                    TokenCompleteListener(this)
                )

                handleIntent()
            }

        // True shows a toast and the login screen; false reports the sync status with no payload.
        viewModel.unlockedLiveData
            .observe(this) { unlocked ->
                if (unlocked) {
                    Toast.makeText(
                        this, R.string.unlock_account_toast,
                        Toast.LENGTH_LONG
                    ).show()
                    currentFragment = LoginFragment()
                    showFragment()
                    splashView!!.visibility = View.GONE
                } else {
                    showSyncStatus(null)
                }
            }

        viewModel.error
            .observe(this, IdentityObserver(this))

        // The global language registry is replaced with the server list. A non-numeric minimum
        // version becomes null, so checkVersion is skipped.
        viewModel.androidVersionAndLocalesLiveData
            .observe(this) { result ->
                val languages = result.languages

                App.registry.clear()
                App.registry.addAll(languages)


                val minimumVersion = result.androidMinVerTherapist.toIntOrNull()


                if (minimumVersion != null) {
                    checkVersion(
                        minimumVersion,
                        languages
                    )
                }
            }

    }


    private fun checkVersion(minimumVersion: Int, languages: List<MyLocaleBO>) {

        val app = App.getInstance()

        // Installed version satisfies the required minimum
        if (minimumVersion in 1..80) {
            // A separate preferences store that holds the saved "user" and "pass" values.
            val preferences =
                ObfuscatedPreferences(
                    app,
                    "uadsfgnoisuyfgisudfgaopsadfjuneingaeq",
                    "<CREDENTIALS_KEY>"
                )
            val credentialEmail = preferences.read("user")
            val credentialPassword = preferences.read("pass")
            // Auto-login runs only when both credentials exist and none of isSynced, isStarted or
            // isAuthorized is set. isLoading keeps the branch below from routing until
            // userLiveData delivers the result.
            if (credentialEmail != null && credentialPassword != null && !viewModel!!.isSynced && !viewModel!!.isStarted && !viewModel!!.isAuthorized) {
                viewModel!!.isLoading = true
                viewModel!!.loadUser()
            }

            else
                {
                // isReady comes from the "hasLogged" launch extra.
                if (viewModel!!.isReady) {
                    handleIntent()
                } else {
                    // The language dialog shows until "firstTimeLanguage" exists in preferences.
                    // It cannot be cancelled, so the user must choose through
                    // LocaleChangeListener.
                    if (!viewModel!!.getObfuscatedPreferences()!!.contains("firstTimeLanguage")) {
                            val dialog: Dialog = AchievementDialog(
                                this,
                                this,
                                R.layout.dialog_language,
                                null,
                                getString(R.string.select_language),
                                "language",
                                null,
                                null,
                                null,
                                LocaleChangeListener(this),

                                languages

                            )
                            dialog.setCancelable(false)
                            dialog.setCanceledOnTouchOutside(false)
                            if (!dialog.isShowing) {
                                dialog.show()
                            }

                    } else {
                        // Routes only if the container is still empty and no login is in flight,
                        // so repeated version emissions do not stack a second fragment.
                        if (supportFragmentManager.findFragmentById(R.id.container) == null && !viewModel.isLoading) {
                            handleIntent()
                        }
                    }
                    // isInitialized is cleared and "firstTime" is saved as false, so the
                    // notification request happens only on the first run. A return of 0 is
                    // PERMISSION_GRANTED, and the runtime permission exists only from API 33.
                    if (viewModel!!.isInitialized) {
                        viewModel!!.isInitialized = false
                        viewModel!!.getObfuscatedPreferences()!!.write("firstTime", false.toString())
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                            ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0
                        ) {
                            requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), permissionRequestCode)
                        }
                    }
                }
            }
        } else if (minimumVersion > 0 && !isFinishing) {
            // For a minimum above the accepted range (for example 81), isAuthorized is set so
            // handleIntent skips both routing branches, then the version dialog shows. The
            // isFinishing check avoids showing a dialog on a closing window.
            viewModel!!.isAuthorized = true

            val dialog = VersionDialog(
                this,
                this
            )
            dialog.show()
        } else if (!isFinishing) {
            // A minimum of zero or below reaches this branch and also shows the version dialog.
            viewModel!!.isAuthorized = true

            val dialog =
                VersionDialog(this, this)
            dialog.show()
        }
    }


    /**
     * A click listener that also receives the chosen language's name along with the view.
     */
    interface ItemSelectListener : View.OnClickListener {
        fun onItemSelected(view: View, languageName: String)
    }

}
