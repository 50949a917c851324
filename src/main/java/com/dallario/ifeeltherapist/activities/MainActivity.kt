/*
 * Runs the app's main screen. onCreate wires the toolbar, the lateral drawer and its header views,
 * loads the stored user and preferences into the shared MainViewModel, and may start a PIN check
 * screen on top. onResume then picks what to show: a patient or chat screen from intent extras, or
 * a conversation-list fragment added to the container through showFragment, with the view model's
 * isLoading flag limiting repeats. Drawer and toolbar items start other activities or add
 * fragments. onStart and onStop open and close a Google sign-in client that exists only while the
 * screen is visible.
 */
package com.dallario.ifeeltherapist.activities

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.navigation.NavigationView
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.Notifications
import com.dallario.ifeeltherapist.fragments.ConversationsListFragment
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.dallario.ifeeltherapist.viewmodels.MainViewModel
import app.listeners.ActionClickListener
import app.listeners.KeyboardLayoutListener
import app.listeners.UserMatchedRunnable
import app.ui.BadgeDrawable

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    // lazy view model:
    private val viewModelLazy: Lazy<MainViewModel> = viewModels()
    /**
     * This view model is scoped to the activity, created on first read and kept across
     * configuration changes. The drawer toggle, the menus and onResume keep their shared flags and
     * counters in it.
     */
    val viewModel: MainViewModel get() = viewModelLazy.value

    /**
     * These lateinit views are set in onCreate, and reading one before then throws. lateralMenu
     * differs: it is assigned only in onCreateOptionsMenu.
     */
    lateinit var containerLayout: FrameLayout
    lateinit var headerImage: ImageView
    lateinit var passDevInput: EditText
    lateinit var environmentText: TextView
    lateinit var lateralMenu: Menu
    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var badgeDrawable: BadgeDrawable
    lateinit var navigationView: NavigationView
    lateinit var titleView: TextView
    /**
     * Non-null only between onStart and onStop.
     */
    private var signInClient: GoogleApiClient? = null

    /////////////////////////////////////////////////////////////////////////
    // PUBLIC
    /////////////////////////////////////////////////////////////////////////

    fun showFragment(fragment: Fragment) {
        // The fragment is added rather than replaced, so earlier fragments stay in the container
        // beneath it. commitAllowingStateLoss lets the commit run even after the activity state
        // was saved, at the cost that the change can be lost if the activity is later restored.
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.container, fragment)
        transaction.commitAllowingStateLoss()
    }

    ////////////////////////////////////////////////////////////////////////
    // EVENTS
    ////////////////////////////////////////////////////////////////////////

    override fun onBackPressed() {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)

        if (drawer.isDrawerOpen(GravityCompat.START))
            // If drawer is opened it will close it on pressing back key
           drawer.closeDrawer(GravityCompat.START)
        else {
            // A fragment other than the conversation list gets the default back handling. When the
            // list is showing, or the container is empty, this activity and the ones below it in
            // the task with the same affinity are finished, unless finishing is already under way.
            val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)


            if (fragment != null && fragment !is ConversationsListFragment)
                  super.onBackPressed()
            else if (!this.isFinishing)
                // Finishing the application
                finishAffinity()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        findViewById<ProgressBar>(R.id.progress_spinner)
        this.progressLayout = findViewById<View>(R.id.layout_progress_spinner) as RelativeLayout

        this.titleView =  findViewById<View>(R.id.title_custom) as TextView

        this.containerLayout = findViewById<View>(R.id.container) as FrameLayout
        // The listener runs on every layout pass of the container, and those passes include the
        // keyboard opening or closing.
        this.containerLayout.viewTreeObserver.addOnGlobalLayoutListener(
                KeyboardLayoutListener(this)
        )

        // Gathering lateral menu items and adding listener
        this.navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        // Drawer item clicks come back to this activity's onNavigationItemSelected.
        this.navigationView.setNavigationItemSelectedListener(this)


        // Setting image view
        this.headerImage = this.navigationView.getHeaderView(0).findViewById<View>(R.id.image_view) as ImageView
        // Setting dev password input
        this.passDevInput = this.navigationView.getHeaderView(0).findViewById<View>(R.id.pass_dev) as EditText

        // Setting environment text
        this.environmentText = this.navigationView.getHeaderView(0).findViewById<View>(R.id.environment) as TextView

        // Setting version
        val appVersion: TextView = this.navigationView.getHeaderView(0).findViewById<View>(R.id.app_version) as TextView
        // This label is fixed text, not read from the package info.
        appVersion.text = "Version code: 80"

        // Hiding environment text
        this.environmentText.visibility = View.GONE

        // Setting storedUser data if not null
        if (App.accessor.instance.loadStoredUser() != null)
            // When a stored user exists, it becomes the view model's userSource value. Otherwise
            // userSource is left as it was.
            this.viewModel.userSource.value = App.accessor.instance.loadStoredUser()!!

        // Resetting notifications
        this.viewModel.notifications = Notifications()

        headerImage.setOnClickListener(ActionClickListener(this, 1))

        // New-patient matches from the cable show on whichever screen is in front
        App.accessor.instance.onUserMatched = { screen, json ->
            (screen as? BaseActivity)?.let { it.runOnUiThread(UserMatchedRunnable(it, json)) }
        }

        // The preferences store must exist before the pin and first-time checks below, because
        // they dereference it with !!.
        this.viewModel.preferences = ObfuscatedPreferences(App.accessor.instance, "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER")

        // Non-null here because setSupportActionBar ran above. The built-in title is hidden, so
        // setTitle writes to titleView instead.
        supportActionBar!!.setDisplayUseLogoEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val drawer: DrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        // The two callbacks pair up through viewModel.isRefreshing. Opening the drawer while
        // offline with a focused view hides the keyboard and sets the flag. Closing the drawer
        // later shows the keyboard again and clears the flag. If nothing has focus at close, the
        // flag stays set until a later close finds a focused view.
        drawerToggle = object : ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)

                if (viewModel.isRefreshing) {
                    val focusedView: View? = this@MainActivity.currentFocus
                    if (focusedView != null) {
                        viewModel.isRefreshing = false
                        val imm =  getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                if (viewModel.isOffline) {
                    val focusedView: View? = this@MainActivity.currentFocus
                    if (focusedView != null) {
                        val imm:InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
                        viewModel.isRefreshing = true
                    }
                }
            }
        }
        // Registering the toggle as a listener makes the toolbar icon follow drawer slides and
        // lets the overridden callbacks run.
        drawer.addDrawerListener(drawerToggle)
        badgeDrawable = BadgeDrawable(
            supportActionBar!!.themedContext
        )
        // The badge drawable replaces the toggle's default arrow icon.
        drawerToggle.setDrawerArrowDrawable(badgeDrawable)

        // The badge starts hidden. invalidateSelf forces a redraw so the change shows at once.
        if (badgeDrawable.showBadge) {
            this.badgeDrawable.showBadge = false
            this.badgeDrawable.invalidateSelf()
        }

        // A stored pin starts the lock screen on top in check mode. onCreate keeps running, so
        // this screen is still set up underneath it.
        if (viewModel.preferences!!.contains("pin"))  {
            // Checking PIN if previously set
            val locker: Intent = Intent(this, PinLockActivity::class.java)
            locker.putExtra("action", "check")
            startActivity(locker)
        }

        if (viewModel.user != null)  {
            // Each first-time flag changes only when a value was stored. Text other than true,
            // ignoring case, gives false, so a stored "false" clears the flag.
            if (viewModel.preferences!!.contains("firstTimeBlog"))
                viewModel.isFirstTimeBlog =  viewModel.preferences!!.read("firstTimeBlog").toBoolean()

            if (this.viewModel.preferences!!.contains("firstTimeAudio"))
                this.viewModel.isFirstTimeAudio = this.viewModel.preferences!!.read("firstTimeAudio").toBoolean()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.main, menu)
        // The pin lock item shows only when a pin is stored. A null preferences store hides it
        // too.
        menu.findItem(R.id.pinlock)!!.isVisible = viewModel.preferences?.contains("pin") ?: false

        // lateralMenu is first assigned here, so it cannot be read before the options menu is
        // built.
        this.lateralMenu = this.navigationView.menu
        // The video calls entry shows only when the user's videoCallEnabled is true. A missing
        // user or a null value hides it.
        this.lateralMenu.findItem(R.id.scheduled_videocalls)!!.isVisible = viewModel.user.value?.videoCallEnabled ?: false

        // These three toolbar items are always hidden on this screen.
        menu.findItem(R.id.record)!!.isVisible = false
        menu.findItem(R.id.search)!!.isVisible = false
        menu.findItem(R.id.diffusion)!!.isVisible = false

        return super.onCreateOptionsMenu(menu)
    }

////////////////////////////////////////////////////////////////////////
// ACTION LISTENERS
////////////////////////////////////////////////////////////////////////

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.getItemId()
        // Each id is tested with its own if, and the drawer closes afterwards for every item,
        // including ones no branch handles.
        if (id == android.R.id.home) {
            this.onBackPressed()
        }

        if (id == R.id.conversation_list) {
            var conversationsFragment = ConversationsListFragment()
            val totalNotifications: Int = viewModel.notifications!!.totalNotifications
            // Opening the list clears the therapist share of the counter: with total 7 and
            // therapist 3, total becomes 4 and therapist becomes 0.
            viewModel.notifications!! .totalNotifications = totalNotifications - viewModel.notifications!!.therapistNotifications
            viewModel.notifications!! .therapistNotifications = 0
            // The list fragment is added on top of whatever the container already holds.
            showFragment(conversationsFragment)
        }

        if (id == R.id.scheduled_videocalls) {
            var intent = Intent(this, ScheduledVideocallsActivity::class.java)
            startActivity(intent)
        }

        if (id == R.id.calendar) {
            var intent = Intent(this, CalendarActivity::class.java)
            startActivity(intent)
        }

        if (id == R.id.settings)  {
            var intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        // Returning true shows the item as selected.
        return true
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The activity relaunches itself with the new intent and finishes this instance. The fresh
        // instance's onResume then reads the new extras, whereas getIntent here would still return
        // the old intent.
        this.startActivity(intent)
        this.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        // Home calls onBackPressed but does not return, so the item also reaches super below.
        if (id == android.R.id.home)
            this.onBackPressed()

        // Opens the lock screen in check mode and consumes the click.
        if (id == R.id.pinlock)  {
            val locker = Intent(this, PinLockActivity::class.java)
            locker.putExtra("action", "check")
            this.startActivity(locker)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        val manager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        try {
            // Every notification this app posted is cleared whenever the screen comes forward. A
            // SecurityException from the manager is caught so the rest of onResume still runs.
            manager.cancelAll()
        } catch (ex: SecurityException) {
            ex.message!!
        }

        with(this) {
            with(this.viewModel) {
                // this@with names the innermost with, so token and isLoading are view model
                // fields. intent, supportFragmentManager and startActivity still resolve to the
                // activity. Routing happens only while the container is empty.
                if (supportFragmentManager.findFragmentById(R.id.container) == null) {
                    if (intent.extras != null) {

                        // A fragment extra containing blog or audio only sets isLoading, which
                        // makes the patient, chat and listAndChat branches skip. For example,
                        // fragment=blog ends in the final else and shows the conversation list.
                        this@with.token = intent.extras!!.getString("fragment")
                        if (this@with.token != null)  {
                            if (this@with.token!!.contains("blog") && !this@with.isLoading)  {
                                this@with.isLoading = true
                            }

                            if (this@with.token!!.contains("audio") && !this@with.isLoading) {
                                this@with.isLoading = true
                            }
                        }

                        if (intent.extras!!.get("patient") != null && !this@with.isLoading)  {
                            this@with.isLoading = true
                            val patientActivity = Intent(this@MainActivity, PatientActivity::class.java)
                            // The patient extra must be an Int, or the cast throws.
                            patientActivity.putExtra("patient", intent.extras!!.get("patient") as Int)
                            startActivity(patientActivity)
                        } else if (intent.extras!!.get("chat") != null && !this@with.isLoading)  {
                            this@with.isLoading = true
                            val chat = Intent(this@MainActivity, ChatActivity::class.java)

                            if (intent.extras!!.get("actualPatient") != null)
                                chat.putExtra("actualPatient", intent.extras!!.get("actualPatient") as  String)

                            // chat, nickname, channelId and channelName must all be present
                            // Strings here, or the as String cast throws. The listAndChat branch
                            // instead reads channelId as an Int.
                            chat.putExtra("chat", intent.extras!!.get("chat") as  String)
                            chat.putExtra("nickname", intent.extras!!.get("nickname") as  String)
                            chat.putExtra("channelId", intent.extras!!.get("channelId") as  String)
                            chat.putExtra("channelName", intent.extras!!.get("channelName") as  String)

                            if (intent.extras!!.get("url") != null)
                                chat.putExtra("url", intent.extras!!.get("url") as  String)

                            startActivity(chat)
                        } else if ((intent.extras!!.get("listAndChat") != null) && (!this@with.isLoading)) {
                            this@with.isLoading = true

                            // The list fragment receives the patient and channel in its arguments,
                            // plus conversation=yes. patientId and channelId must be Ints there.
                            val conversation: Fragment = ConversationsListFragment()
                            val arguments = Bundle()
                            arguments.putInt("patientId", intent.extras!!.get("patientId") as Int)
                            arguments.putString("patientNickname", intent.extras!!.get("patientNickname")as String )
                            arguments.putInt("channelId", intent.extras!!.get("channelId") as Int)
                            arguments.putString("channelName", intent.extras!!.get("channelName") as String)
                            arguments.putString("conversation", "yes")
                            if (intent.extras!!.get("url") != null)
                                arguments.putString("url", intent.extras!!.get("url") as String)

                            if (intent.extras!!.get("actualPatient") != null)
                                arguments.putString("actualPatient", intent.extras!!.get("actualPatient")as String )

                            conversation.arguments = arguments
                            showFragment(conversation)
                        } else {
                            // This fallback sets isLoading without testing it first, so any other
                            // extras, including blog or audio tokens, always add the list.
                            this@with.isLoading = true

                            val conversationsListFragment = ConversationsListFragment()
                            showFragment(conversationsListFragment)
                        }
                    } else if (!this@with.isLoading)  {
                        // With no extras, the list is added only while isLoading is still false.
                        this@with.isLoading = true
                        val conversationsListFragment = ConversationsListFragment()
                        showFragment(conversationsListFragment)
                    }
                } else if (!this@with.isLoading)  {
                    // When the container already holds a fragment, another list is added on top,
                    // but only while isLoading is false.
                    this@with.isLoading = true

                    val conversationsListFragment = ConversationsListFragment()
                    showFragment(conversationsListFragment)
                }
            }
        }
    }

    override fun onStart() {
        // A sign-in client that requests the email address is built and connected on every start.
        // It is kept in signInClient so onStop can disconnect it.
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder((GoogleSignInOptions.DEFAULT_SIGN_IN))
            .requestEmail()
            .build()

        val googleApiClient = GoogleApiClient.Builder(this)
           .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
           .build()

        signInClient = googleApiClient
        googleApiClient.connect()
        super.onStart()
    }

    override fun onStop() {
        signInClient?.disconnect()
        // Dropping the reference lets the next onStart build a fresh client.
        signInClient = null
        super.onStop()
    }

    override fun setTitle(title: Int) {
         // Titles go to the custom title view because the action bar title is hidden. Any click
         // listener set on that view earlier is removed.
         this.titleView.text = this.getString(title)
         this.titleView.setOnClickListener(null)
    }
}
