/*
 * Routes clicks on the login screen by modifier. Modifier 1 slides the lost-password screen in
 * over the login screen. Modifier 0 checks the lengths of the entered email and password, then
 * either starts a login or shows a warning dialog. Any other value toggles whether the password is
 * readable. Each branch reads its views and view model directly from the LoginFragment passed in.
 */
package app.ui.listeners

import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.fragment.app.FragmentManager
import app.ui.MessageDialogFragment
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.LoginFragment
import com.dallario.ifeeltherapist.fragments.LostPasswordFragment

class LoginClickListener(val fragment: LoginFragment, val modifier:Int) : View.OnClickListener {
    override fun onClick(p0: View?) {
        when (modifier) {
            LOST_PASSWORD -> {
                val tx = fragment.requireActivity().supportFragmentManager.beginTransaction()



                // The four animations play when the lost-password screen enters and exits. Because
                // the transaction goes on the back stack, the pop pair plays when Back reverses
                // it.
                tx.setCustomAnimations(

                    R.anim.enter_from_right,  // enter

                    R.anim.exit_to_left,  // exit

                    R.anim.enter_from_left,   // popEnter

                    R.anim.exit_to_right)  // popExit

                // add, not replace, places LostPasswordFragment over the login fragment in
                // R.id.container, and the login fragment stays beneath it.
                tx.add(

                    R.id.container,

                    LostPasswordFragment()

                )

                // Putting the transaction on the back stack, even with an empty name, lets Back
                // remove LostPasswordFragment. commitAllowingStateLoss commits even after state is
                // saved, though the transaction is then lost if the activity is restored from that
                // state.
                tx.addToBackStack("")

                tx.commitAllowingStateLoss()
            }

            LOGIN -> {
                val email = fragment.email.text.toString()
                val password = fragment.password.text.toString()
                // A login needs an email longer than five characters and a password of at least
                // eight. For example, a six-character email with an eight-character password
                // passes, while a five-character email does not.
                if(email.length>5&&password.length>=8)
                    fragment.viewModel.loginUser(email, password)
                else if (password.length>=8) {
                    fragment.layoutLoginError.visibility = View.GONE
                    val title =fragment.getString(R.string.warning)
                    val message = fragment.getString(R.string.login_error)
                    // Title and message reach MessageDialogFragment under the argument keys
                    // "title" and "message", and the dialog is shown with the tag ErrorDialog.
                    val dialog = MessageDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("title", title)
                    bundle.putString("message", message)
                    dialog.setArguments(bundle)
                    val fragmentManager: FragmentManager =
                        fragment.requireActivity().supportFragmentManager
                    dialog.show(fragmentManager, "ErrorDialog")
                } else{
                    fragment.layoutLoginError.visibility = View.GONE
                    val title =fragment.getString(R.string.warning)
                    val message = fragment.getString(R.string.incorrect_password)
                    val dialog = MessageDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("title", title)
                    bundle.putString("message", message)
                    dialog.setArguments(bundle)
                    val fragmentManager: FragmentManager =
                        fragment.requireActivity().supportFragmentManager
                    dialog.show(fragmentManager, "ErrorDialog")
                }
            }

            // toggles the password between plain and hidden text
            else -> {
                // Only plain TYPE_CLASS_TEXT counts as readable, so any other input type is
                // switched to plain text. The eye's activated state follows whether the text is
                // shown, and the typeface is set back to sans serif after switching to the
                // password variation.
                if (fragment.password.inputType == InputType.TYPE_CLASS_TEXT) {
                    fragment.password.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    fragment.eye.isActivated = false
                    fragment.password.setTypeface(Typeface.SANS_SERIF)
                } else {
                    fragment.password.inputType = InputType.TYPE_CLASS_TEXT

                    fragment.eye.isActivated = true
                }
            }
        }
    }

    companion object {
        protected val LOST_PASSWORD = 1
        protected val LOGIN = 0
    }

}
