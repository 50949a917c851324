package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ScheduledVideocallCreateFragment
import app.ui.listeners.ScheduledVideocallDetailFragment

/**
 * Activity to act as a container for the videocall scheduling fragments.
 */
class SchedulingFromChatActivity : BaseActivity() {

    /**
     * Overrides the default method to restore the default toolbar
     * title after the back button is pressed.
     */
    override fun onBackPressed() {
        // After the base back handling, the title is reset to patients_list.
        super.onBackPressed()
        setTitle(R.string.patients_list)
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
        toolbar.findViewById<TextView>(R.id.title_custom).text=getString(R.string.scheduled_videocalls)

        val progressSpinner: ProgressBar = findViewById(R.id.progress_spinner)
        progressLayout = findViewById(R.id.layout_progress_spinner)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val extras = intent.extras
        // A local lateinit that each branch below assigns exactly once before the commit.
        lateinit var fragment: Fragment
        // Only the exact value "update" opens the detail screen for actualVideocall. Any other
        // value, or a missing value, goes to creation.
        if(extras != null && extras.containsKey("fragment") && extras.getString("fragment")=="update")
        {
            fragment = ScheduledVideocallDetailFragment()
            val bundle = Bundle().apply {
                putString("actualVideocall", extras.getString("actualVideocall"))
            }
            fragment.arguments = bundle
        }else{
            fragment = ScheduledVideocallCreateFragment()
            val bundle = Bundle().apply {
                // Precondition: without extras this !! throws. patientId is passed on as
                // "conversationId" and patientName as "nickname".
                putString("conversationId", extras!!.getString("patientId"))
                putString("nickname", extras.getString("patientName"))
            }
            fragment.arguments = bundle
        }

        // Added without a back stack entry, so Back finishes the activity.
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
