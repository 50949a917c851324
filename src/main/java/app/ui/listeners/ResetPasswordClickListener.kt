/*
 * Handles clicks on the password reset screen according to viewId. Each toggle switches its
 * field's input type between 1 and 129 and marks the field's eye icon activated when the type
 * becomes 1. Submitting sends both fields and the reset token to the model when they match, and
 * shows a non-cancelable error dialog when they do not.
 */
package app.ui.listeners

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.ui.CustomDialogFragment
import com.dallario.ifeeltherapist.R

/**
 * Click handling of the password reset screen: 0 and 1 toggle the visibility
 * of the two password fields, anything else submits them.
 */
class ResetPasswordClickListener(val fragment : RecoverPasswordFragment, val viewId : Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (viewId) {
            0 -> {
                // Any type other than 1 counts as the other state, so the first click on a field
                // with a different type switches it to 1.
                if (fragment.newPassword.inputType == 1) {
                    fragment.newPassword.inputType = 129
                    fragment.eyeNewPass.isActivated = false
                    // The typeface is reset to sans serif only when switching to 129.
                    fragment.newPassword.typeface = Typeface.SANS_SERIF
                } else {
                    fragment.newPassword.inputType = 1
                    fragment.eyeNewPass.isActivated = true
                }
            }
            1 -> {
                if (fragment.newPasswordConfirm.inputType == 1) {
                    fragment.newPasswordConfirm.inputType = 129
                    fragment.eyePassConfirm.isActivated = false
                    fragment.newPasswordConfirm.typeface = Typeface.SANS_SERIF
                } else {
                    fragment.newPasswordConfirm.inputType = 1
                    fragment.eyePassConfirm.isActivated = true
                }
            }
            else -> {
                val password = fragment.newPassword.text.toString()
                // The fields are compared as exact strings, so two empty fields also count as a
                // match and are submitted.
                if (password == fragment.newPasswordConfirm.text.toString()) {
                    if (fragment.activity!!.currentFocus != null) {
                        val inputManager =
                            fragment.activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // The keyboard is closed through the clicked view's window token, although
                        // the check above only requires that some view holds focus.
                        inputManager.hideSoftInputFromWindow(view!!.windowToken, 0)
                    }
                    // String interpolation turns a missing token into the text null rather than
                    // failing here.
                    fragment.model.recoverPassword(
                        "${fragment.arguments!!.getString("reset_password_token")}",
                        fragment.newPassword.text.toString(),
                        fragment.newPasswordConfirm.text.toString()
                    )
                } else {
                    val text = fragment.getString(R.string.error)
                    val message = fragment.getString(R.string.change_pass_mismatch)
                    val listener = RecoverPasswordFragment.RecoverPasswordNoOpListener()
                    val customFragment = CustomDialogFragment()
                    val argsBundle = Bundle()
                    argsBundle.putString("title", text)
                    argsBundle.putString("text", message)
                    argsBundle.putBoolean("cancel", false)
                    customFragment.arguments = argsBundle
                    // The no-op listener goes into CustomDialogFragment's shared listener property
                    // before the dialog shows, replacing any listener set earlier.
                    CustomDialogFragment.listener = listener
                    customFragment.show(fragment.activity!!.supportFragmentManager, "")
                }
            }
        }
    }
}
