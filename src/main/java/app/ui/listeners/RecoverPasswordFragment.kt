/*
 * Shows a password-change screen that takes a RecoverPasswordViewModel scoped to itself and hands
 * input and results to shared listener classes selected by an integer kind.
 * ResetPasswordClickListener gets kinds 0 and 1 for the two eye icons and 2 for confirm.
 * RecoverPasswordObserver gets 0 for the model's error and 1 for its recovered flag. The view
 * fields are lateinit, so they must not be read before onCreateView has run.
 */
package app.ui.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.CustomDialogFragment
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.viewmodels.RecoverPasswordViewModel

class RecoverPasswordFragment : Fragment() {

    lateinit var model: RecoverPasswordViewModel

    lateinit var newPassword: EditText
    lateinit var newPasswordConfirm: EditText
    lateinit var eyeNewPass: ImageView
    lateinit var eyePassConfirm: ImageView

    /**
     * A dialog callback that does nothing, for dialogs whose button needs no further action.
     */
    class RecoverPasswordNoOpListener: CustomDialogFragment.ClickCallback {
        override fun onClick() {
            //NOOP
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_recover_password, container, false)

        model = ViewModelProvider(this).get(RecoverPasswordViewModel::class.java)

        newPassword = view.findViewById(R.id.new_password)

        newPasswordConfirm = view.findViewById(R.id.new_password_confirm)
        eyeNewPass = view.findViewById(R.id.eye_new_pass)
        eyeNewPass.setOnClickListener(ResetPasswordClickListener(this, 0))

        eyePassConfirm = view.findViewById(R.id.eye_pass_confirm)
        eyePassConfirm.setOnClickListener(ResetPasswordClickListener(this, 1))

        val confirm: Button = view.findViewById(R.id.confirm)
        confirm.setOnClickListener(ResetPasswordClickListener(this, 2))

        // Binding to the view lifecycle stops these observers when the view is destroyed, and they
        // are added again for a recreated view.
        model.error.observe(viewLifecycleOwner, RecoverPasswordObserver(this, 0))

        model.passwordRecoveredLiveData.observe(viewLifecycleOwner, RecoverPasswordObserver(this, 1))

        return view

    }

    override fun onResume() {
        super.onResume()
        activity!!.setTitle(getString(R.string.change_password))
    }

    companion object {
        /**
         * The kind value that RecoverPasswordObserver matches to select its error branch.
         */
        const val ZERO = 0
    }
}
