/*
 * Reacts to view-model results on the note-creation screen, with the branch chosen by mode. Mode 0
 * handles the save result: it hides the keyboard, then closes the screen when the value is the
 * string "true", or passes any other value to the activity's sync status display. Mode 1 forwards
 * sync status strings unchanged, and other modes show or hide the activity's progress indicator.
 * Each branch casts the fragment's activity to BaseActivity, so the screen must be hosted by one.
 */
package app.ui.listeners

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.fragments.PatientNoteCreateFragment

class PatientNoteObserver(
    private val fragment: PatientNoteCreateFragment,
    private val mode: Int
) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (mode) {
            0 -> {
                o as String?
                val view: View? = fragment.requireActivity().currentFocus
                //If no view currently has focus, it will return null.
                view?.let {
                    val inputManager: InputMethodManager? = fragment.requireActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputManager?.hideSoftInputFromWindow(
                        view.windowToken,
                        0
                    )
                }
                // Only the exact string "true" counts as success. Null or any other text, such as
                // an error message, goes to showSyncStatus.
                if (o == "true") {
                    // This is the same inclusive pop by simple class name that the close button
                    // uses, so success and cancel leave the back stack in the same state.
                    fragment.requireActivity().supportFragmentManager.popBackStackImmediate(
                        PatientNoteCreateFragment::class.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                } else {
                    (fragment.activity as BaseActivity).showSyncStatus(o)
                }
            }
            1 -> {
                o as String?
                (fragment.activity as BaseActivity).showSyncStatus(o)
            }
            else -> {
                // The cast is to a non-null Boolean, so a null value throws here.
                o as Boolean
                if (o) {
                    (fragment.activity as BaseActivity).showProgress()
                } else {
                    (fragment.activity as BaseActivity).hideProgress()
                }
            }
        }
    }
}
