package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.SearchMessagesFragment

/**
 * Activity to act as a container for the [SearchMessagesFragment].
 */
class SearchMessagesActivity : BaseActivity() {

    /**
     * Overrides the default method to restore the default toolbar
     * title after the back button is pressed.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // After the base back handling, the title is reset to the profile string.
        setTitle(R.string.profile)
    }

    /**
     * Creates all the views, sets up references to the elements
     * that will be used later throughout the implementation and
     * adds the contained fragment.
     *
     * @param savedInstanceState Bundle saved for this instance.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_profile)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.title_custom).text=getString(R.string.search_messages)

        val progressSpinner: ProgressBar = findViewById(R.id.progress_spinner)
        progressLayout = findViewById(R.id.layout_progress_spinner)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val fragment: Fragment = SearchMessagesFragment()

        // Only the listed keys are copied, each one only when present. Absent keys are left
        // missing rather than set to null.
        intent?.extras?.let { extrasExist ->
            val bundle = Bundle().apply {
                extrasExist.takeIf {
                    it.containsKey("fragment")
                }?.let {
                    putString("fragment", intent.extras!!.getString("fragment"))
                }

                extrasExist.takeIf {
                    it.containsKey("channelId")
                }?.let {
                    putString("channelId", intent.extras!!.getString("channelId"))
                }

                extrasExist.takeIf {
                    it.containsKey("channelName")
                }?.let {
                    putString("channelName", intent.extras!!.getString("channelName"))
                }

                extrasExist.takeIf {
                    it.containsKey("nickname")
                }?.let {
                    putString("nickname", intent.extras!!.getString("nickname"))
                }

                extrasExist.takeIf {
                    it.containsKey("chat")
                }?.let {
                    putString("chat", intent.extras!!.getString("chat"))
                }

                extrasExist.takeIf {
                    it.containsKey("messages")
                }?.let {
                    putString("messages", intent.extras!!.getString("messages"))
                }

                extrasExist.takeIf {
                    it.containsKey("page")
                }?.let {
                    // page is the only Int argument. getInt gives 0 if the value stored under
                    // "page" is not an int.
                    putInt("page", intent.extras!!.getInt("page"))
                }
            }

            fragment.arguments = bundle
        }

        // The commit is allowed after state saving. It does not throw there, but the add may be
        // lost.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.container, fragment)
        }.commitAllowingStateLoss()

    }

    /**
     * Overrides the default method to notify the app that this
     * activity was resumed.
     */
    public override fun onResume() {
        super.onResume()
        App.accessor.onActivityResumed()
    }

    /**
     * Triggered by the click of the back button on the toolbar.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
