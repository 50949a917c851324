/*
 * Handles clicks on the note-creation screen, with the branch chosen by mode. Mode 0 collects the
 * title and note text and asks the fragment's view model to create the note. Any other mode hides
 * the keyboard and closes the screen. Saving does not navigate anywhere in this class.
 */
package app.ui.listeners

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentManager
import com.dallario.ifeeltherapist.fragments.PatientNoteCreateFragment

class PatientNoteClickListener(
    private val fragment: PatientNoteCreateFragment,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Carriage returns and newlines become spaces, so "a\nb" is sent as "a b" and each
                // note stays on one line.
                val noteText: String = fragment.textEdit.text.toString().replace("\r", " ").replace("\n", " ")
                val titleText: String = fragment.titleEdit.text.toString().replace("\r", " ").replace("\n", " ")
                // A note that is empty or only whitespace is ignored with no feedback, while a
                // blank title is still allowed.
                if (!noteText.isBlank())
                    fragment.viewModel.createNote(
                        fragment.viewModel.patientId,
                        titleText,
                        noteText
                    )
            }
            else -> {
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

                // Pops back to and including the entry named after the fragment's simple class
                // name. If no entry has that name, nothing is popped.
                fragment.requireActivity().supportFragmentManager.popBackStackImmediate(
                    PatientNoteCreateFragment::class.simpleName,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
        }
    }
}
