/*
 * Hosts FavoriteMessagesFragment under a toolbar titled with the favourite messages string,
 * passing it the optional "fragment" and "channelId" string extras as arguments. The back button
 * and the up arrow share onBackPressed, which resets the activity title to the profile string
 * after the back step.
 */
package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.FavoriteMessagesFragment

class FavoriteMessagesActivity : BaseActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        setTitle(R.string.profile)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_profile)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar //Casting the toolbar to androids toolbar
        setSupportActionBar(toolbar) //Setting the toolbar
        toolbar.findViewById<TextView>(R.id.title_custom).text = getString(R.string.favorite_messages)

        val progressSpinner: ProgressBar = findViewById(R.id.progress_spinner)
        // Assigns the progressLayout field inherited from the base activity.
        progressLayout = findViewById(R.id.layout_progress_spinner)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true) //Tap to return to last screen
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val fragment: Fragment = FavoriteMessagesFragment()
        if(intent != null && intent!!.extras != null) {
            val extras = Bundle()
            // Each key is copied only if present, so a missing key stays absent from the arguments
            // rather than being stored as null.
            if(intent!!.extras!!.containsKey("fragment")) extras.putString("fragment", intent!!.extras!!.getString("fragment"))
            if(intent!!.extras!!.containsKey("channelId")) extras.putString("channelId", intent!!.extras!!.getString("channelId"))
            fragment.arguments = extras
        }

        val fragmentManager = supportFragmentManager
        val fTrans = fragmentManager.beginTransaction()
        // On recreation nothing is added and the restored fragment is kept; the commit still runs,
        // on an empty transaction.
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
