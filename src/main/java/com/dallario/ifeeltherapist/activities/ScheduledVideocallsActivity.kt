/*
 * Hosts the scheduled videocalls screen: onCreate places the list fragment in the container, and
 * the options menu carries a validate item that stays hidden until setValidateVisible(true) is
 * called. Pressing validate while the list fragment is shown slides in the create fragment and
 * records a back stack entry. Back and Up both go through onBackPressed, which pops that entry and
 * resets the title. The menu fields stay unset until onCreateOptionsMenu runs.
 */
package com.dallario.ifeeltherapist.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ScheduledVideocallsListFragment
import com.dallario.ifeeltherapist.fragments.ScheduledVideosessionCreateFragment
import com.dallario.ifeeltherapist.viewmodels.ScheduledVideocallsActivityViewModel

class ScheduledVideocallsActivity: BaseActivity() {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var model: ScheduledVideocallsActivityViewModel
    /**
     * Assigned only in onCreateOptionsMenu, so it must not be read before the menu is created.
     */
    lateinit var menu: Menu
    /**
     * Stays null until the menu is inflated.
     */
    var validateItem: MenuItem? = null

    /**
     * Because of the safe call, a call made before the menu exists does nothing, and
     * onCreateOptionsMenu hides the item again when it runs.
     */
    fun setValidateVisible(visible: Boolean){
        validateItem?.setVisible(visible)
    }

    /*****************************************************************************************************************************************************************************
     * Overrides the default method to restore the default toolbar
     * title after the back button is pressed.
     ******************************************************************************************************************************************************************************/
    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the pop, so the title matches the screen now on top.
        setTitle(R.string.scheduled_videocalls)
    }

    /*****************************************************************************************************************************************************************************
     * Creates all the views, sets up references to the elements
     * that will be used later throughout the implementation and
     * adds the contained fragment.
     *
     * @param savedInstanceState Bundle saved for this instance.
     ******************************************************************************************************************************************************************************/
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Reuses the profile layout, which supplies the toolbar, container and progress spinner
        // views looked up below.
        setContentView(R.layout.activity_profile)
        // ViewModelProvider scoped to this activity returns the same instance across configuration
        // changes.
        model = ViewModelProvider(this).get(ScheduledVideocallsActivityViewModel::class.java)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.title_custom).text=getString(R.string.scheduled_videocalls)

        val progressSpinner: ProgressBar = findViewById(R.id.progress_spinner)
        progressLayout = findViewById(R.id.layout_progress_spinner)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // On recreation the FragmentManager restores the existing fragment, so adding another
        // would stack a duplicate in the container.
        if (savedInstanceState == null) {
            val fragment: Fragment = ScheduledVideocallsListFragment()

            supportFragmentManager.beginTransaction().apply {
                add(R.id.container, fragment)
            }.commitAllowingStateLoss()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.scheduled_videocalls, menu)

        val pinLock: MenuItem = menu.findItem(R.id.pinlock)
        pinLock.isVisible = false

        this.menu = menu
        validateItem = menu.findItem(R.id.validate)
        // Validate starts hidden; callers reveal it later through setValidateVisible.
        setValidateVisible(false)

        return super.onCreateOptionsMenu(menu)
    }

    /**************************************************************************************************************************************************************************************
     * Triggered when the user clicks on an options menu item.
     *
     * @param item  MenuItem that was clicked.
     ****************************************************************************************************************************************************************************************/
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()

        // Returning here keeps the item from also reaching
        // super.onOptionsItemSelected.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        if (id == R.id.pinlock) {
            // Opens PinLockActivity with action "check".
            val intent = Intent(this, PinLockActivity::class.java)
            intent.putExtra("action", "check")
            startActivity(intent)
            return true
        }

        if (id == R.id.validate){
            // The swap happens only while the list fragment fills the container. If the create
            // fragment is already shown, nothing is replaced.
            val container: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
            if(container is ScheduledVideocallsListFragment){
                val fragment: Fragment = ScheduledVideosessionCreateFragment()
                // requireActivity() here is this activity, so this is the same manager used in
                // onCreate.
                val transaction = container.requireActivity().supportFragmentManager.beginTransaction()
                // Order is enter, exit, popEnter, popExit, so popping the entry reverses the
                // slide.
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                transaction.replace(R.id.container, fragment)
                // The entry lets onBackPressed return to the list instead of finishing the
                // activity.
                transaction.addToBackStack("")
                transaction.commitAllowingStateLoss()
            }
        }
        // A validate click also reaches this line, whether or not the fragment was swapped.
        return super.onOptionsItemSelected(item)
    }

    /*****************************************************************************************************************************************************************************
     * Overrides the default method to notify the app that this
     * activity was resumed.
     ******************************************************************************************************************************************************************************/
    public override fun onResume() {
        super.onResume()
        // Reports the resume to the app-wide accessor on every return to the foreground.
        App.accessor.onActivityResumed()
    }

    /*****************************************************************************************************************************************************************************
     * Triggered by the click of the back button on the toolbar.
     ******************************************************************************************************************************************************************************/
    override fun onSupportNavigateUp(): Boolean {
        // Returning true marks the Up navigation as handled.
        onBackPressed()
        return true
    }

}
