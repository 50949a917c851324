/*
 * Shows a change-password form with three password fields, an eye icon beside each, and a confirm
 * button that is enabled only while all three fields hold text. Text watchers on the fields keep
 * the button state current. Clicks on the icons and the button go to ChangePasswordClickListener
 * instances, which are told apart by an index. Results come back through the error and user
 * LiveData of ChangePasswordViewModel, which ChangePasswordObserver watches for as long as the
 * view exists.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.ui.listeners.ChangePasswordClickListener
import app.ui.listeners.ChangePasswordObserver
import app.ui.CustomDialogFragment
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.viewmodels.ChangePasswordViewModel

/**
 * The views are bound in onCreateView and the watchers there read them, so none of the lateinit
 * fields may be touched before the view exists.
 */
class ChangePasswordFragment : Fragment() {

    lateinit var passwordField: EditText
    lateinit var newPasswordField: EditText
    lateinit var confirmPasswordField: EditText
    lateinit var confirmButton: Button
    lateinit var eyePassIcon: ImageView
    lateinit var eyeNewPassIcon: ImageView
    lateinit var eyePassConfirmIcon: ImageView
    /**
     * These aliases return the same lateinit views, so reading any of them before onCreateView
     * throws UninitializedPropertyAccessException.
     */
    val password: EditText get() = passwordField
    val newPassword: EditText get() = newPasswordField
    val confirmPassword: EditText get() = confirmPasswordField
    val eyePass: ImageView get() = eyePassIcon
    val eyeNewPass: ImageView get() = eyeNewPassIcon
    val eyePassConfirm: ImageView get() = eyePassConfirmIcon

    /**
     * viewModels() scopes the view model to this fragment, so it is kept across configuration
     * changes while the fragment lives.
     */
    val viewModel : ChangePasswordViewModel by viewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_change_password, container, false)

        passwordField = rootView.findViewById(R.id.password)
        // Each watcher disables the button as soon as its own field is emptied. It enables the
        // button only when the other two fields are also non-empty. For example, with the old and
        // new passwords filled and the confirmation empty, typing one character into the
        // confirmation enables the button, and deleting it disables the button again.
        passwordField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    confirmButton.isEnabled = false
                } else {
                    // s is this field's new text and is already known to be non-empty, so only the
                    // other two fields are checked.
                    if (confirmPasswordField.length() > 0 && newPasswordField.length() > 0) {
                        confirmButton.isEnabled = true
                    }
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        newPasswordField = rootView.findViewById(R.id.new_password)
        newPasswordField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    confirmButton.isEnabled = false
                } else {
                    if (confirmPasswordField.length() > 0 && passwordField.length() > 0) {
                        confirmButton.isEnabled = true
                    }
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        confirmPasswordField = rootView.findViewById(R.id.new_password_confirm)
        confirmPasswordField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    confirmButton.isEnabled = false
                } else {
                    if (newPasswordField.length() > 0 && passwordField.length() > 0) {
                        confirmButton.isEnabled = true
                    }
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        eyePassIcon = rootView.findViewById(R.id.eye_pass)
        // The three eye icons and the confirm button share one listener class and are told apart
        // by index 0 to 3.
        eyePassIcon.setOnClickListener(ChangePasswordClickListener(this, 0));
        eyeNewPassIcon = rootView.findViewById(R.id.eye_new_pass)
        eyeNewPassIcon.setOnClickListener(ChangePasswordClickListener(this, 1))
        eyePassConfirmIcon = rootView.findViewById(R.id.eye_pass_confirm)
        eyePassConfirmIcon.setOnClickListener(ChangePasswordClickListener(this, 2))
        // This is assigned after the watchers are added. The watchers read it only when text later
        // changes, and by then it is set.
        confirmButton = rootView.findViewById(R.id.confirm)
        // Starts disabled, and only the watchers can enable it.
        confirmButton.isEnabled = false
        confirmButton.setOnClickListener(ChangePasswordClickListener(this, 3))

        // Both are observed with viewLifecycleOwner, so the observers stop when the view is
        // destroyed. Index 0 is given for error and index 1 for user.
        viewModel.error.observe(viewLifecycleOwner, ChangePasswordObserver(this, 0))
        viewModel.user.observe(viewLifecycleOwner, ChangePasswordObserver(this, 1))

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Sets the screen title on every resume. activity!! requires the fragment to be attached.
        activity!!.title = getString(R.string.change_password)
    }

    /**
     * A callback whose onClick does nothing, for places that take a
     * CustomDialogFragment.ClickCallback.
     */
    class NoOpClickHandlerOne : CustomDialogFragment.ClickCallback {
        override fun onClick() {
            // No-op
        }
    }

    class NoOpClickHandlerTwo : CustomDialogFragment.ClickCallback {
        override fun onClick() {
            // No-op
        }
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
