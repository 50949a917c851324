/*
 * Handles three kinds of click on the note edit screen, chosen by the action code given at
 * construction. Code 0 saves the edited title and body through the fragment's view model. Code 1
 * hides the keyboard and closes the editor. Any other value asks for delete confirmation in a
 * dialog.
 */
package app.ui.listeners

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentManager
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.DeleteClickListener
import com.dallario.ifeeltherapist.fragments.PatientNoteEditFragment
import app.ui.CustomDialogFragment

class PatientNoteEditClickListener : View.OnClickListener {
    private var fragment: PatientNoteEditFragment
    /**
     * Selects the branch in onClick; every value other than 0 and 1 falls through to the delete
     * branch.
     */
    private var action: Int = 0

    constructor(fragment: PatientNoteEditFragment, action: Int) {
        this.fragment = fragment
        this.action = action
    }

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // Carriage returns and line feeds become spaces, so "a\r\nb" is stored as "a  b"
                // with two spaces.
                fragment.viewModel.body =
                    fragment.textEdit.text.toString().replace("\r", " ").replace("\n", " ")
                fragment.viewModel.title =
                    fragment.titleEdit.text.toString().replace("\r", " ").replace("\n", " ")
                if (fragment.viewModel != null && fragment.viewModel.body != null) {
                    // noteLiveData must already hold a note, since its id is read with !! and a
                    // null value would throw here.
                    fragment.viewModel.editNote(
                        fragment.viewModel.noteLiveData.value!!.id, fragment.viewModel.noteId,
                        fragment.viewModel.title, fragment.viewModel.body!!
                    )
                }
            }
            1 -> {
                val view: View? = fragment.requireActivity().getCurrentFocus()
                if (view != null) {
                    val imm =
                        fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(view.windowToken, 0)
                }
                // Popping inclusively by the class's simple name removes the back stack entry with
                // that name and every entry above it.
                fragment.requireActivity().supportFragmentManager.popBackStackImmediate(
                    PatientNoteEditFragment::class.simpleName,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
            else -> {
                val title:String = fragment.getString(R.string.delete_note_sure_title)
                val text:String = fragment.getString(R.string.delete_note_sure_text)
                val listener = DeleteClickListener(fragment)
                val dialog: CustomDialogFragment = CustomDialogFragment()
                val args: Bundle = Bundle()
                args.putString("title", title)
                args.putString("text", text)
                args.putBoolean("cancel", true)
                dialog.setArguments(args)
                // The listener is set on the dialog class itself rather than in the arguments, so
                // it is shared by every CustomDialogFragment instance, not only this dialog.
                CustomDialogFragment.listener = listener
                dialog.show(fragment.requireActivity().supportFragmentManager, "")
            }
        }
    }
}
