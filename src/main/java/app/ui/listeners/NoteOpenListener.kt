/*
 * On a note row click, serializes the note at that position from the notes fragment's view model
 * to JSON. It puts the note and the patient id into the arguments of a new edit fragment, then
 * swaps that fragment into the activity's container with slide animations and a back-stack entry.
 */
package app.ui.listeners

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.chat.NotesAdapter
import com.google.gson.Gson
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.PatientNoteEditFragment
import com.dallario.ifeeltherapist.fragments.PatientNotesFragment

class NoteOpenListener(val notesFragment: PatientNotesFragment) :
    NotesAdapter.NoteClickListener {
    override fun onItemClick(position: Int) {
        val childFragment: Fragment = PatientNoteEditFragment()
        val bundle1 = Bundle()
        bundle1.putString(
            "note",
            Gson().toJson(notesFragment.viewModel.notes.value!![position])
        )
        bundle1.putInt("patient_id", notesFragment.viewModel.patientId)
        childFragment.arguments = bundle1
        val fragmentTransaction: FragmentTransaction =
            notesFragment.activity!!
                .supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            R.anim.enter_from_left,
            R.anim.exit_to_right
        )
        fragmentTransaction.replace(R.id.container, childFragment)
        // With the back-stack entry, Back returns to the notes list and plays the last two (pop)
        // animations.
        fragmentTransaction.addToBackStack(
            PatientNoteEditFragment::class.simpleName
        )
        // The commit still goes through after the activity has saved its state, but it may be lost
        // if that state is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }
}
