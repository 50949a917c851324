/*
 * Runs the message-entry step of the broadcasting flow: it inflates the layout, sets the
 * activity's toolbar, and installs a back handler that checks what sits in the container to decide
 * whether to return to this screen, step back to patient selection, or finish the activity. The
 * next button starts disabled, and the text watcher enables it only while the message field has
 * text. Clicks on the button go to FragmentClickListener. Both fields are lateinit and assigned in
 * onCreateView, so nothing may read them before the view exists.
 */
package app.ui.listeners

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.BroadcastingActivity
import com.dallario.ifeeltherapist.fragments.BroadcastingSelectPatientsFragment
import com.dallario.ifeeltherapist.viewmodels.BroadcastingMessagesViewModel

class BroadcastingMessageFragment: Fragment() {
    lateinit var messageInput: EditText
    lateinit var nextButton: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_broadcasting_message, container, false)
        val viewModel = ViewModelProvider(this).get(BroadcastingMessagesViewModel::class.java)

        (requireActivity() as BroadcastingActivity).setToolbarTitle(getString(R.string.diffusion_title))
        (requireActivity() as BaseActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        // The callback is bound to viewLifecycleOwner, so it is removed with the view. Because it
        // is created enabled, it intercepts every back press while the view lives.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                // Patient selection is on top: after popping it, this screen's title and hidden up
                // arrow are restored. Next is re-enabled without rechecking the message text.
                if (requireActivity().supportFragmentManager.findFragmentById(R.id.container) is BroadcastingSelectPatientsFragment) {
                    (requireActivity() as BroadcastingActivity).hideKeyboard()
                    requireActivity().supportFragmentManager.popBackStackImmediate()
                    (requireActivity() as BroadcastingActivity).setToolbarTitle(getString(R.string.diffusion_title))
                    (requireActivity() as BaseActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                    nextButton.isEnabled = true
                } else if (requireActivity().supportFragmentManager.backStackEntryCount == 0) {
                    // Nothing is above this screen, so back leaves the flow.
                    (requireActivity() as BroadcastingActivity).hideKeyboard()
                    requireActivity().finish()
                } else {
                    (requireActivity() as BroadcastingActivity).hideKeyboard()
                    // Some other screen is on top. After the pop, the container's fragment is cast
                    // to BroadcastingSelectPatientsFragment, so this branch relies on the
                    // selection screen lying directly beneath, as the preview transaction
                    // arranges; any other fragment there throws ClassCastException.
                    requireActivity().supportFragmentManager.popBackStackImmediate()
                    (requireActivity() as BroadcastingActivity).setToolbarTitle(getString(R.string.share))
                    (requireActivity().supportFragmentManager.findFragmentById(R.id.container) as BroadcastingSelectPatientsFragment).setNextEnabled(true)
                }
            }
        })

        messageInput = view.findViewById(R.id.message)
        messageInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // A null or empty editable disables next; for example, deleting the last character
                // turns the button off again.
                nextButton.isEnabled = editable != null && editable.isNotEmpty()
            }

        })

        nextButton = view.findViewById(R.id.next)
        // Next stays disabled until the first character is typed.
        nextButton.isEnabled = false
        nextButton.setOnClickListener(FragmentClickListener(this, DEFAULT_VALUE))

        return view
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
