/*
 * Drives the password change screen, with one listener class serving four controls chosen by kind.
 * Kinds 0 to 2 each flip one of the three password fields between shown and masked text and mark
 * its eye icon activated while the text is visible. Any other kind validates the new password
 * against its confirmation, then hides the keyboard and passes the user id and all three fields to
 * the view model. When validation fails, a dialog explains why, with a mismatch reported ahead of
 * a short length.
 */
package app.ui.listeners

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ChangePasswordFragment
import app.ui.MessageDialogFragment as ErrorDialogFragment
import app.ui.CustomDialogFragment as ErrorDialogNoIconFragment

// Handles the password visibility toggles (kinds 0-2) and the submit button.
class ChangePasswordClickListener(@JvmField val fragment: ChangePasswordFragment, @JvmField val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            // Input type 1 shows plain text, 129 masks it as a password
            0 -> {
                // Masking also sets the typeface back to sans serif; revealing leaves the typeface
                // as it is.
                if (fragment.password.inputType == 1) {
                    fragment.password.inputType = 129
                    fragment.eyePass.isActivated = false
                    fragment.password.typeface = Typeface.SANS_SERIF
                } else {
                    fragment.password.inputType = 1
                    fragment.eyePass.isActivated = true
                }
            }
            1 -> {
                if (fragment.newPassword.inputType == 1) {
                    fragment.newPassword.inputType = 129
                    fragment.eyeNewPass.isActivated = false
                    fragment.newPassword.typeface = Typeface.SANS_SERIF
                } else {
                    fragment.newPassword.inputType = 1
                    fragment.eyeNewPass.isActivated = true
                }
            }
            2 -> {
                if (fragment.confirmPassword.inputType == 1) {
                    fragment.confirmPassword.inputType = 129
                    fragment.eyePassConfirm.isActivated = false
                    fragment.confirmPassword.typeface = Typeface.SANS_SERIF
                } else {
                    fragment.confirmPassword.inputType = 1
                    fragment.eyePassConfirm.isActivated = true
                }
            }
            else -> {
                // Both fields must be equal and at least eight characters; "abcdefgh" twice
                // passes, while "abc" twice fails on length and "abcdefgh" with "abcdefgi" fails
                // on the match.
                if ((fragment.newPassword.text.toString() == fragment.confirmPassword.text.toString()) &&
                    (fragment.newPassword.text.length >= 8 && fragment.confirmPassword.text.length >= 8)) {
                    // The keyboard is hidden only when some view holds focus, using the window
                    // token of the clicked view.
                    if (fragment.activity!!.currentFocus != null) {
                        (fragment.activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(v!!.windowToken, 0)
                    }

                    // The user id is read from the fragment arguments under "userId" and must be
                    // present; the current password is sent without any local check.
                    fragment.viewModel.changePassword(fragment.arguments?.getString("userId")!!, fragment.password.text.toString(),
                        fragment.newPassword.text.toString(), fragment.confirmPassword.text.toString())
                } else {
                    // The mismatch case is tested first, so "abc" against "abcd" reports a
                    // mismatch rather than a short password.
                    when {
                        (fragment.newPassword.text.toString() != fragment.confirmPassword.text.toString()) -> {
                            val title = fragment.getString(R.string.error)
                            val text = fragment.getString(R.string.change_pass_mismatch)
                            val listener = ChangePasswordFragment.NoOpClickHandlerOne()
                            val dialog = ErrorDialogNoIconFragment()
                            dialog.arguments = Bundle().apply {
                                putString("title", title)
                                putString("text", text)
                                putBoolean("cancel", false)
                            }
                            // The click handler is stored on the dialog class rather than the
                            // instance, so it is set just before showing and replaces any handler
                            // set earlier.
                            ErrorDialogNoIconFragment.listener = listener
                            dialog.show(fragment.activity!!.supportFragmentManager, "")
                        }
                        (fragment.newPassword.text.length < 8 || fragment.confirmPassword.text.length < 8) -> {
                            val title = fragment.getString(R.string.error)
                            val text = fragment.getString(R.string.change_password_min_length)
                            val listener = ChangePasswordFragment.NoOpClickHandlerTwo()
                            val dialog = ErrorDialogNoIconFragment()
                            dialog.arguments = Bundle().apply {
                                putString("title", title)
                                putString("text", text)
                                putBoolean("cancel", false)
                            }
                            ErrorDialogNoIconFragment.listener = listener
                            dialog.show(fragment.activity!!.supportFragmentManager, "")
                        }
                        else -> {
                            val title = fragment.getString(R.string.warning)
                            val message = fragment.getString(R.string.login_error)
                            val dialog = ErrorDialogFragment()
                            dialog.arguments = Bundle().apply {
                                putString("title", title)
                                putString("message", message)
                            }
                            // This dialog uses a "message" key and a fixed tag, unlike the two
                            // dialogs above, which use "text", an empty tag and a static listener.
                            dialog.show(fragment.requireActivity().supportFragmentManager, "ErrorDialog")
                        }
                    }
                }
            }
        }
    }
}
