/*
 * Shows a WebViewFragment under an up-enabled action bar, passing it the "url" and "title" extras
 * as fragment arguments; up navigation behaves like back.
 */
package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import app.ui.listeners.WebViewFragment

class WebViewActivity : BaseActivity() {
    private var url: String? = null
    private var title: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_webview)
        val progressBar = findViewById<ProgressBar>(R.id.progress_spinner)
        progressLayout = findViewById<RelativeLayout>(R.id.layout_progress_spinner)
        // supportActionBar!! throws if the theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // Without extras, both stay null and the fragment receives null arguments.
        if (intent.extras != null) {
            this.url = intent.extras!!.getString("url")

            val b = intent.extras
            title = b!!.getString("title")
        }

        val frag = WebViewFragment()
        val transaction = supportFragmentManager.beginTransaction()
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putString("title", title)
        frag.arguments = bundle
        // After recreation the fragment manager restores the existing fragment, so it is added
        // only on first creation; the empty transaction is still committed.
        if (savedInstanceState == null) transaction.add(R.id.container, frag)
        transaction.commitAllowingStateLoss()

    }

    override fun onResume() {
        super.onResume()
        App.accessor.getInstance()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
