/*
 * Reacts to LiveData changes for the note edit screen, with the action code deciding how the value
 * is cast and used. Code 0 fills the title and body fields from a NoteBO. Code 1 treats a string
 * as the save result. Code 2 shows a string as sync status, and other codes toggle the activity's
 * progress display from a boolean. Pairing a code with the wrong value type throws
 * ClassCastException.
 */
package app.ui.listeners

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.domain.NoteBO
import com.dallario.ifeeltherapist.fragments.PatientNoteEditFragment

class PatientNoteEditObserver<T> : Observer<T> {
    private var fragment: PatientNoteEditFragment
    private var action: Int = 0

    constructor(fragment: PatientNoteEditFragment, action: Int) {
        this.fragment = fragment
        this.action = action
    }

    override fun onChanged(data: T) {
        when (action) {
            0 -> {
                fragment.titleEdit.setText((data as NoteBO).title)
                fragment.textEdit.setText((data as NoteBO).body)
            }
            1 -> {
                // The keyboard is hidden first, whatever the save result turns out to be.
                val view: View? = fragment.requireActivity().getCurrentFocus()
                if (view != null) {
                    val imm =
                        fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(view.getWindowToken(), 0)
                }
                // Only the exact string "true" closes the editor by popping it inclusively off the
                // back stack. Any other string is shown as sync status, and the editor stays open.
                if ((data as String) == "true") {
                    fragment.requireActivity().supportFragmentManager.popBackStackImmediate(
                        PatientNoteEditFragment::class.simpleName,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                } else {
                    (fragment.getActivity() as BaseActivity).showSyncStatus(data as String)
                }
            }
            2 -> {
                (fragment.getActivity() as BaseActivity).showSyncStatus(data as String)
            }
            else -> {
                if (data as Boolean) {
                    (fragment.getActivity() as BaseActivity).showProgress()
                } else {
                    (fragment.getActivity() as BaseActivity).hideProgress()
                }
            }
        }
    }
}
