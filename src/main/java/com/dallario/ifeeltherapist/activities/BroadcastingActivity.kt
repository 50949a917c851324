/*
 * Runs the broadcasting flow in the profile layout, starting with a BroadcastingMessageFragment in
 * the container. The toolbar's custom title is changed through setToolbarTitle, which needs
 * toolbar assigned in onCreate first. The close menu item ends the screen at once while the
 * message or patient-selection fragment is shown; from any other fragment it opens a dialog
 * instead. Back and up both go through onBackPressed, which also resets the title.
 */
package com.dallario.ifeeltherapist.activities

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import app.listeners.ActionClickListener
import app.ui.AchievementDialog
import app.ui.listeners.BroadcastingMessageFragment

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.BroadcastingSelectPatientsFragment

class BroadcastingActivity : BaseActivity() {

    /**
     * lateinit: assigned in onCreateOptionsMenu, so reading it before the menu is built throws.
     */
    lateinit var menu: Menu
    var closeItem: MenuItem? = null
    lateinit var toolbar: Toolbar

    /**
     * Writes into the toolbar's custom title view; the action bar's own title is hidden in
     * onCreate.
     */
    fun setToolbarTitle(string: String) {
        val titleTV = toolbar!!.findViewById<TextView>(R.id.title_custom)
        titleTV.text = string
    }

    fun hideKeyboard() {
        // Hiding the soft keyboard needs the focused view's window token; when nothing has focus,
        // there is nothing to hide.
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(
                    Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super, so the title is set after any fragment pop the back press caused.
        setTitle(R.string.diffusion_string)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_profile)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        setToolbarTitle(getString(R.string.diffusion_string))
        val progressBar = findViewById<ProgressBar>(R.id.progress_spinner)
        progressLayout = findViewById<RelativeLayout>(R.id.layout_progress_spinner)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // On recreation the fragment manager restores the previous fragments itself; adding only
        // on a fresh start avoids putting a second copy in the container.
        if (savedInstanceState == null) {
            val fragment = BroadcastingMessageFragment()

            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            transaction.add(R.id.container, fragment)
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.broadcast, menu)
        this.menu = menu
        // Kept so the close item can be reached later without another lookup.
        closeItem = menu.findItem(R.id.close)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.close) {
            val fr = supportFragmentManager.findFragmentById(R.id.container)
            // From either of these fragments, close hides the keyboard and finishes immediately.
            if (fr is BroadcastingMessageFragment || fr is BroadcastingSelectPatientsFragment) {
                hideKeyboard()
                finish()
            } else {
                // Ask for confirmation before leaving a broadcast in progress
                val dialog = AchievementDialog(this, this, R.layout.dialog_close_broadcast, null,
                        "asd", "broadcast", null, null, null, ActionClickListener(this, 0))
                // Showing a dialog on a finishing activity can fail with a bad window token, so it
                // is skipped then.
                if (!this.isFinishing && !dialog.isShowing)
                    dialog.show()
            }
        }

        // Every item, close included, still goes through the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()

        App.instance

    }
}
