package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.SettingsFragment

/**
 * Activity to act as a container for the [SettingsFragment].
 */
class SettingsActivity : BaseActivity() {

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
        // This reuses activity_profile, which supplies toolbar, title_custom, the progress views
        // and container.
        setContentView(R.layout.activity_profile)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.title_custom).text=getString(R.string.settings)

        val progressSpinner: ProgressBar = findViewById(R.id.progress_spinner)
        progressLayout = findViewById(R.id.layout_progress_spinner)
        // The !! relies on setSupportActionBar above. The default title is hidden because
        // title_custom shows the settings text.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val fragment: Fragment = SettingsFragment()

        // Only the "fragment" string is passed on. Without it, the fragment receives no arguments.
        intent?.extras?.let { extrasExist ->
            extrasExist.takeIf {
                it.containsKey("fragment")
            }?.apply {
                val bundle = Bundle().apply {
                    putString("fragment", intent.extras!!.getString("fragment"))
                }
                fragment.arguments = bundle
            }
        }

        // Added with no back stack entry, so the toolbar up button finishes the activity through
        // onBackPressed.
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
