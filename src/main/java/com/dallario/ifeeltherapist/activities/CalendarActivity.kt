/*
 * Hosts a CalendarFragment in the profile layout, with the calendar string as the toolbar title
 * and an up arrow that behaves like Back. When the launch intent has a "fragment" extra, that
 * string is passed to the fragment as its "fragment" argument. The fragment is added only on a
 * fresh start, not when the activity is recreated.
 */
package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.CalendarFragment

class CalendarActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_profile)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val title = toolbar.findViewById<View>(R.id.title_custom) as TextView
        title.text = getString(R.string.calendar)
        val progressBar = findViewById<ProgressBar>(R.id.progress_spinner)
        progressLayout = findViewById<RelativeLayout>(R.id.layout_progress_spinner)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val fragment = CalendarFragment()
        // Checks for the key itself, so extras without "fragment" leave the new fragment with no
        // arguments.
        if (intent != null && intent.extras != null && intent.extras!!
                        .containsKey("fragment")) {
            val bundle = Bundle()
            bundle.putString(
                    "fragment",
                    intent.extras!!.getString("fragment")
            )
            fragment.arguments = bundle
        }
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // With saved state, the transaction is committed empty and the CalendarFragment restored
        // by the fragment manager stays in place; the arguments built above then go unused.
        if (savedInstanceState == null) transaction.add(R.id.container, fragment)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Up navigation goes through onBackPressed, so it acts like Back rather than opening a parent
     * activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()

        App.instance

    }

}
