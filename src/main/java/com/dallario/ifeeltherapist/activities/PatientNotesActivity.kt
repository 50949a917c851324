/*
 * Shows a patient's notes under a toolbar with a custom title, and opens a note-creation screen
 * from the options menu. Both fragments get the same "patient_id" int, copied from the launching
 * intent's extras, so the activity must be started with that extra. onCreate puts the list
 * fragment into R.id.container only on a fresh start and leaves a restored fragment in place. The
 * notes menu item then replaces the list with the creation fragment on the back stack, so back
 * returns to the list. Back also hides the soft keyboard for whichever view holds focus.
 */
package com.dallario.ifeeltherapist.activities

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.PatientNoteCreateFragment
import com.dallario.ifeeltherapist.fragments.PatientNotesFragment

class PatientNotesActivity : BaseActivity() {
    private var notesMenuItem: MenuItem? = null
    /**
     * Assigned only in onCreateOptionsMenu; reading it before the menu has been created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var optionsMenu: Menu

    public override fun onResume() {
        super.onResume()
        App.applicationContext()
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        // The keyboard is hidden through the focused view's window token; with no focused view the
        // keyboard is left as it is.
        val view = this.currentFocus
        if (view != null) {
            val inputMethodManager = this
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_profile)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)

        val title = toolbar.findViewById<TextView>(R.id.title_custom)
        title.setText(this@PatientNotesActivity.getString(R.string.patient_notes))
        val progressSpinner = findViewById<ProgressBar>(R.id.progress_spinner)
        progressLayout = findViewById(R.id.layout_progress_spinner)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val fragment = PatientNotesFragment()
        val fragment1 = fragment
        val args = Bundle()
        // extras!! throws if the activity was started without any extras; if the extras lack
        // "patient_id", getInt returns its default of 0.
        args.putInt("patient_id", this@PatientNotesActivity.intent.extras!!.getInt("patient_id"))
        val extras = args
        fragment1.arguments = extras
        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        // On recreation the fragment manager restores the earlier fragment itself, so adding again
        // would put a second copy in the container; the empty transaction is still committed.
        if (savedInstanceState == null) fragmentTransaction.add(R.id.container, fragment)
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        this.menuInflater.inflate(R.menu.notes, menu)
        optionsMenu = menu
        notesMenuItem = menu.findItem(R.id.notes)
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The up arrow acts like back; the method then goes on to the notes check and the
        // superclass call.
        if (itemId == android.R.id.home) onBackPressed()

        if (itemId == R.id.notes) {

            val fragment = PatientNoteCreateFragment()
            val fragment1 = fragment
            val args = Bundle()
            args.putInt("patient_id", this@PatientNotesActivity.intent.extras!!.getInt("patient_id"))
            val extras = args
            fragment1.arguments = extras
            val fragmentTransaction = this.supportFragmentManager.beginTransaction()
            // The four animations are enter, exit, pop-enter and pop-exit: the form slides in from
            // the right, and on back the list slides in from the left.
            fragmentTransaction.setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
            )
            fragmentTransaction.replace(R.id.container, fragment)
            // This back-stack entry lets back pop the creation form and bring the list fragment
            // back.
            fragmentTransaction.addToBackStack(PatientNoteCreateFragment::class.simpleName)
            fragmentTransaction.commitAllowingStateLoss()
        }
        return super.onOptionsItemSelected(item)
    }
}
