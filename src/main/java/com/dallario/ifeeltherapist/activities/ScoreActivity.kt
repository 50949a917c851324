package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.RecurringSurveyScoreFragment

/**
 * Container for the recurring survey score fragment. It sets up no toolbar and sends no resume
 * notification.
 */
class ScoreActivity: BaseActivity(){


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
        setContentView(R.layout.activity_normal)

        val progressSpinner: ProgressBar = findViewById(R.id.progress_spinner)
        progressLayout = findViewById(R.id.layout_progress_spinner)

        val fragment: Fragment = RecurringSurveyScoreFragment()

        // patientId is forwarded as an Int. Bundle.getInt gives 0 if the value stored under that
        // key is not an int.
        intent.extras?.let { extrasExist ->
            extrasExist.takeIf {
                it.containsKey("patientId")
            }?.apply {
                val bundle = Bundle().apply {
                    putInt("patientId", intent.extras!!.getInt("patientId"))
                }
                fragment.arguments = bundle
            }
        }

        supportFragmentManager.beginTransaction().apply {
            // This uses replace rather than add, so whatever is already in container is removed.
            replace(R.id.container, fragment)
        }.commitAllowingStateLoss()
    }

    /**
     * Triggered by the click of the back button on the toolbar.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
