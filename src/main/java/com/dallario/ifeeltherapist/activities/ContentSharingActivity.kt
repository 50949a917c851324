/*
 * Shows shared resources in one of two fragments. When the intent carries the key comesFromChat,
 * it opens ContentSharingDetailFragment with a normalised set of arguments; otherwise it opens the
 * ContentSharingFragment list. The toolbar title starts as the resources string, and fragments can
 * replace it through setCustomTitle. Both the back button and the up arrow go through
 * onBackPressed, which also closes the soft keyboard.
 */
package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ContentSharingDetailFragment
import com.dallario.ifeeltherapist.fragments.ContentSharingFragment

class ContentSharingActivity : BaseActivity() {
    lateinit var toolbar: Toolbar

    /**
     * Uses the toolbar field, which is set in onCreate; calling this earlier throws
     * UninitializedPropertyAccessException.
     */
    fun setCustomTitle(string: String){
        toolbar.findViewById<TextView>(R.id.title_custom).text = string
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Hide keyboard
        val view = currentFocus
        // Super runs first, so the focused view is looked up after the back step. If no view has
        // focus, nothing is hidden.
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_profile)

        toolbar = findViewById<View>(R.id.toolbar) as Toolbar //Casting the toolbar to androids toolbar
        setSupportActionBar(toolbar) //Setting the toolbar
        toolbar.findViewById<TextView>(R.id.title_custom).text = getString(R.string.resources)

        val progressSpinner: ProgressBar = findViewById(R.id.progress_spinner)
        progressLayout = findViewById(R.id.layout_progress_spinner)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true) //Tap to return to last screen
        supportActionBar!!.setDisplayShowHomeEnabled(true)


        var fragment: Fragment? = null

        // Only the key's presence counts. Its value is never read, so even a false comesFromChat
        // selects the detail fragment.
        if (intent.extras != null && intent.extras!!.containsKey("comesFromChat")){
            fragment = ContentSharingDetailFragment()
            val extras = Bundle()
            // The chat sends toolId/toolLanguage, the journal an Int id and a locale, the favourites
            // an Int id alone (the detail's fallback language applies); contentType falls back to 0.
            extras.putString("toolId", intent.extras?.getString("toolId") ?: intent.extras?.get("id")?.toString())
            extras.putBoolean("comesFromChat", true)
            if(intent.extras != null){
                extras.putInt("contentType", intent.extras!!.getInt("contentType"))
            }
            extras.putString("toolLanguage", intent.extras?.getString("toolLanguage") ?: intent.extras?.getString("locale"))
            fragment.arguments = extras
        }else{
            fragment = ContentSharingFragment()
        }

        // When restoring, the FragmentManager brings back the earlier fragment and its arguments,
        // so the fragment built above is discarded.
        if (savedInstanceState == null) {
            val fragmentManager = supportFragmentManager
            val fTrans = fragmentManager.beginTransaction()
            fTrans.add(R.id.container, fragment)
            fTrans.commitAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        App.getInstance()
    }

    /**
     * Routing the up arrow through onBackPressed makes it close the keyboard as well.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
