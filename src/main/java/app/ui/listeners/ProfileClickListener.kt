/*
 * Opens a patient screen from the profile fragment when a view is clicked, chosen by action.
 * Actions 0 and 1 start the survey info activity with the patient id, and only 0 adds the answers
 * flag. Action 2 swaps in the journal fragment. Actions 3 and 4 both swap in the insights fragment
 * with the id and the patient as JSON. Any other value starts the notes activity. Every fragment
 * swap uses the same slide animations and back-stack pattern, and commits even after the state is
 * saved.
 */
package app.ui.listeners

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.PatientNotesActivity
import com.dallario.ifeeltherapist.activities.SurveyInfoActivity
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.fragments.InsightsFragment
import com.dallario.ifeeltherapist.fragments.JournalFragment
import com.dallario.ifeeltherapist.fragments.PatientProfileFragment

class ProfileClickListener : View.OnClickListener {
    val profileFragment: PatientProfileFragment
    val patient: PatientBO
    val action: Int

    /**
     * Both constructors set the same three fields and make identical listeners; only the order of
     * patient and fragment differs.
     */
    constructor(patient: PatientBO, profileFragment: PatientProfileFragment, action: Int) {
        this.profileFragment = profileFragment
        this.patient = patient
        this.action = action
    }

    constructor(profileFragment: PatientProfileFragment, patient: PatientBO, action: Int) {
        this.profileFragment = profileFragment
        this.patient = patient
        this.action = action
    }

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val intent = Intent(
                    profileFragment.activity,
                    SurveyInfoActivity::class.java
                )
                intent.putExtra("patientId", patient.id)
                // This extra is the only thing that sets action 0 apart from action 1.
                intent.putExtra("SURVEY_ANSWERS_KEY_BUNDLE", true)
                profileFragment.startActivity(intent)
            }
            1 -> {
                val intent = Intent(
                    profileFragment.activity,
                    SurveyInfoActivity::class.java
                )
                intent.putExtra("patientId", patient.id)
                profileFragment.startActivity(intent)
            }
            2 -> {
                val journalFragment: Fragment = JournalFragment()
                val bundle = Bundle()
                // Each screen gets the id under its own key: "actualPatient" here, "patientId" for
                // the survey activity and "patient_id" for notes.
                bundle.putInt("actualPatient", patient.id)
                journalFragment.arguments = bundle
                // requireActivity throws IllegalStateException if the profile fragment has come
                // off its activity before the click.
                val fragmentTransaction: FragmentTransaction = profileFragment.requireActivity()
                    .supportFragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                fragmentTransaction.replace(R.id.container, journalFragment)
                // Adds the swap to the back stack so Back returns to the profile, with the pop
                // animations.
                fragmentTransaction.addToBackStack("")
                fragmentTransaction.commitAllowingStateLoss()
            }
            3 -> {
                val insightsFragment: Fragment = InsightsFragment()
                val bundle1 = Bundle()
                bundle1.putInt("actualPatient", patient.id)
                // Passes the whole patient as JSON next to its id, so the insights fragment gets
                // both.
                bundle1.putString("patient", Gson().toJson(patient))
                insightsFragment.arguments = bundle1
                val fragmentTransaction1: FragmentTransaction = profileFragment.requireActivity()
                    .supportFragmentManager.beginTransaction()
                fragmentTransaction1.setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                fragmentTransaction1.replace(R.id.container, insightsFragment)
                fragmentTransaction1.addToBackStack("")
                fragmentTransaction1.commitAllowingStateLoss()
            }
            // Same as action 3: same fragment and the same arguments.
            4 -> {
                val insightsFragment1: Fragment = InsightsFragment()
                val bundle2 = Bundle()
                bundle2.putInt("actualPatient", patient.id)
                bundle2.putString("patient", Gson().toJson(patient))
                insightsFragment1.arguments = bundle2
                val fragmentTransaction2: FragmentTransaction = profileFragment.requireActivity()
                    .supportFragmentManager.beginTransaction()
                fragmentTransaction2.setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                fragmentTransaction2.replace(R.id.container, insightsFragment1)
                fragmentTransaction2.addToBackStack("")
                fragmentTransaction2.commitAllowingStateLoss()
            }
            else -> {
                val notesIntent = Intent(
                    profileFragment.requireActivity(),
                    PatientNotesActivity::class.java
                )
                notesIntent.putExtra("patient_id", patient.id)
                profileFragment.startActivity(notesIntent)
            }
        }
    }
}
