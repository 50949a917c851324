/*
 * Hosts JournalDetailFragment under a toolbar titled with the journal string. It passes the
 * fragment the "journey" string and the Int values "id" and "actualPatient" from the intent.
 */
package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.JournalDetailFragment

class JournalDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_profile)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar //Casting the toolbar to androids toolbar
        setSupportActionBar(toolbar) //Setting the toolbar
        toolbar.findViewById<TextView>(R.id.title_custom).text = getString(R.string.journal)

        val progressSpinner: ProgressBar = findViewById(R.id.progress_spinner)
        progressLayout = findViewById(R.id.layout_progress_spinner)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true) //Tap to return to last screen
        supportActionBar!!.setDisplayShowHomeEnabled(true)


        val fragment: Fragment = JournalDetailFragment()
        if (intent != null && intent!!.extras != null){
            val extras = Bundle()
            // When the intent has extras, all three keys must be present with these types; a
            // missing key or a value of another type fails the cast and throws.
            extras!!.putString("journey", intent!!.extras!!.get("journey") as String)
            extras!!.putInt("id", intent!!.extras!!.get("id") as Int)
            extras!!.putInt("actualPatient", intent!!.extras!!.get("actualPatient") as Int)
            fragment.arguments = extras
        }


        val fragmentManager = supportFragmentManager
        val fTrans = fragmentManager.beginTransaction()
        // Replace is used without checking savedInstanceState, so after recreation a fresh
        // fragment built from the current intent takes the place of the restored one.
        fTrans.replace(R.id.container, fragment)
        fTrans.commitAllowingStateLoss()
    }

    /**
     * The up arrow performs the same back action as the system back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
