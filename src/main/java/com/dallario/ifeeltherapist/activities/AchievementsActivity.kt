/*
 * Hosts an AchievementsFragment inside the shared profile layout. The toolbar's custom title shows
 * the insights string, and the up arrow behaves like Back. When the launching intent carries any
 * extras, the activity passes its "patient_id" to the fragment as an argument.
 */
package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.AchievementsFragment

class AchievementsActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature has to run before setContentView; the toolbar found below then
        // takes the place of the action bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_profile)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val title = toolbar.findViewById<View>(R.id.title_custom) as TextView
        title.text = getString(R.string.insights)

        val progressBar = findViewById<ProgressBar>(R.id.progress_spinner)
        // Stored in BaseActivity's field so its showProgress and hideProgress can toggle this
        // spinner overlay.
        progressLayout = findViewById<RelativeLayout>(R.id.layout_progress_spinner)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val fragment = AchievementsFragment()
        if (intent != null && intent.extras != null) {
            val bundle = Bundle()
            // The cast requires "patient_id" to be present as an Int whenever the intent has any
            // extras; a missing key or another type throws here.
            val patientId = intent.extras!!.get("patient_id") as Int
            bundle.putInt("patient_id", patientId)
            fragment.arguments = bundle
        }

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // replace removes whatever fragment is already in the container, so only this
        // AchievementsFragment is shown there.
        transaction.replace(R.id.container, fragment)
        transaction.commitAllowingStateLoss()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
