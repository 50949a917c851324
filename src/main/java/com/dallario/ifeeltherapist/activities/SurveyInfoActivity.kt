/*
 * Hosts a SurveyInfoFragment under a custom toolbar title showing the survey-answers string. It
 * copies a patient id and a survey-answers flag from the launching intent into the fragment's
 * arguments. The fragment is added only on first creation; after recreation the fragment manager
 * restores it. Up navigation goes through onBackPressed, which sets the title again after the
 * default back handling.
 */
package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.util.CommonUtils
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.SurveyInfoFragment

class SurveyInfoActivity : BaseActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super, so the title is set again once the default back handling is done;
        // onSupportNavigateUp also ends up here.
        setTitle(R.string.survey_answers)
    }

    override fun onResume() {
        super.onResume()
        App.accessor.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_profile)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        (toolbar.findViewById<View>(R.id.title_custom) as TextView)
            .text = getString(R.string.survey_answers)
        val progressBar = findViewById<View>(R.id.progress_spinner) as ProgressBar
        progressLayout =
            findViewById<View>(R.id.layout_progress_spinner) as RelativeLayout
        // The built-in title is hidden so only the custom title_custom TextView shows, while the
        // up arrow is turned on and handled by onSupportNavigateUp.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        val fragment: Fragment = SurveyInfoFragment()
        if (intent != null && intent.extras != null) {
            val bundle = Bundle()
            // Both values are copied only when patientId is present; extras without it still give
            // the fragment an empty bundle, and the flag defaults to false.
            if (CommonUtils.isTrue(
                    intent.extras?.containsKey(
                        "patientId"
                    )
                )
            ) {
                bundle.putInt(
                    "patientId",
                    intent.extras!!.getInt("patientId")
                )
                bundle.putBoolean(
                    "SURVEY_ANSWERS_KEY_BUNDLE",
                    CommonUtils.isTrue(
                        intent.extras?.getBoolean("SURVEY_ANSWERS_KEY_BUNDLE", false)
                    )
                )
            }
            fragment.arguments = bundle
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Adding only when there is no saved state stops a second fragment being stacked on
        // recreation; the commit then runs on an empty transaction.
        if (savedInstanceState == null) fragmentTransaction.add(R.id.container, fragment)
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
