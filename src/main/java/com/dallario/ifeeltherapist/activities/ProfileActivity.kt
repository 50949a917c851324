package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ProfileFragment

/**
 * Activity that contains the {@link ProfileFragment}.
 */
class ProfileActivity : BaseActivity() {

    /**
     * Overrides the default method to restore the default toolbar
     * title after the back button is pressed.
     */
    override fun onBackPressed() {
        // Popping a fragment off the back stack can leave a child's title in place, so the profile
        // title is set again after the base handling.
        super.onBackPressed()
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
        // This must run before setContentView, because the window rejects feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_profile)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.title_custom).text=getString(R.string.profile)

        val progressSpinner: ProgressBar = findViewById(R.id.progress_spinner)
        progressLayout = findViewById(R.id.layout_progress_spinner)
        // The !! relies on setSupportActionBar above. The built-in title is hidden because
        // title_custom shows it.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val fragment: Fragment = ProfileFragment()

        // Only the "fragment" string is forwarded. With no extras, or no such key, the fragment
        // gets no arguments at all.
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

        // The commit is allowed after state saving, so it does not throw, but the add can be lost
        // if state was already saved.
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
