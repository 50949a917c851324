/*
 * Hosts PatientProfileFragment under a toolbar titled with the patients menu string. Its only
 * argument is "actualPatient", which is always a Gson JSON string. That string is either the one
 * passed in the intent or one built from a PatientBO holding only the Int "patient" id. After back
 * handling, the activity title is reset to the patients list string.
 */
package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.fragments.PatientProfileFragment

class PatientActivity : BaseActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        setTitle(R.string.patients_list)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_profile)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar //Casting the toolbar to androids toolbar
        setSupportActionBar(toolbar) //Setting the toolbar
        toolbar.findViewById<TextView>(R.id.title_custom).text = getString(R.string.patients_menu)

        val progressSpinner: ProgressBar = findViewById(R.id.progress_spinner)
        progressLayout = findViewById(R.id.layout_progress_spinner)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true) //Tap to return to last screen
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val fragment: Fragment = PatientProfileFragment()
        // getInt returns 0 when "patient" is absent, so an intent with neither key yields a blank
        // PatientBO with id 0. For example, patient = 42 with no actualPatient gives a PatientBO
        // with id 42 and empty or false fields.
        val extras = Bundle()
        // Extras are not null-checked, so starting this activity without extras throws. A push
        // gives only the Int "patient" id: the profile then starts blank and loads by that id.
        extras.putString("actualPatient", intent!!.extras!!.getString("actualPatient")
            ?: Gson().toJson(PatientBO(intent.extras!!.getInt("patient"), "", false, "", "", "", "", false, false, listOf(), "", 0, false, "", "", false, null, null, null)))
        fragment.arguments = extras
        val fragmentManager = supportFragmentManager
        val fTrans = fragmentManager.beginTransaction()
        // The fragment is added only on first creation; after recreation the restored fragment
        // keeps its own arguments.
        if (savedInstanceState == null) fTrans.add(R.id.container, fragment)
        fTrans.commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        App.getInstance()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
