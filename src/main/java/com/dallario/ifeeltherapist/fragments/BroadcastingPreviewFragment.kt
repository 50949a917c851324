/*
 * Shows a read-only preview of a broadcast message and who will receive it, then closes the host
 * activity once the broadcast succeeds. onCreateView fills the views from the fragment arguments:
 * "message" sets the text, then either an "ids" int array names specific recipients or the
 * "allPatients" flag with "peopleType" picks a whole group. Either the recipient ids or a group
 * keyword is stored in the fragment-scoped view model. Clicks on the share button go to
 * FragmentClickListener. The view model's messageBroadcasted LiveData triggers the success toast,
 * and the host must be a BroadcastingActivity for the casts to succeed.
 */
package com.dallario.ifeeltherapist.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.BroadcastingActivity
import com.dallario.ifeeltherapist.viewmodels.BroadcastingMessagesViewModel
import app.ui.listeners.FragmentClickListener

class BroadcastingPreviewFragment : Fragment() {
    lateinit var viewModel: BroadcastingMessagesViewModel
    lateinit var shareButton: Button
    lateinit var messageInput: EditText
    lateinit var peopleType: TextView
    lateinit var peopleShared: TextView
    lateinit var separator: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_broadcasting_preview, container, false)
        // Scoped to this fragment, so the selectedIds and messageBody written below live on the
        // same instance whose messageBroadcasted this fragment observes.
        viewModel = ViewModelProvider(this).get(BroadcastingMessagesViewModel::class.java)
        (requireActivity() as BroadcastingActivity).setToolbarTitle(getString(R.string.preview))
        separator = rootView.findViewById<View>(R.id.separator)
        shareButton = rootView.findViewById(R.id.share)
        // The button stays disabled until the watcher below sees non-empty text.
        shareButton.isEnabled = false
        shareButton.setOnClickListener(FragmentClickListener(this@BroadcastingPreviewFragment, 1))
        messageInput = rootView.findViewById(R.id.message)
        // The message is shown read-only in the preview
        messageInput.keyListener = null
        // The watcher is attached before setText runs, so loading a non-empty "message" argument
        // enables the share button; reversing the order would leave it disabled.
        messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                shareButton.isEnabled = s != null && s.isNotEmpty()
            }
        })
        peopleShared = rootView.findViewById<TextView>(R.id.people_shared)
        peopleType = rootView.findViewById<TextView>(R.id.people_type)
        // With no arguments or no "message" key, nothing is filled in and the share button stays
        // disabled.
        if (arguments != null && requireArguments().containsKey("message")) {
            messageInput.setText(requireArguments().getString("message"))
            if (requireArguments().containsKey("ids")) {
                val ids = requireArguments().getIntArray("ids")
                if (ids != null) {
                    // For example, 3 ids give preview_people with "3", while 1 or 0 ids give the
                    // singular preview_person.
                    if (ids.size > 1) {
                        peopleShared.text = getString(R.string.preview_people, StringBuilder().append(ids.size).toString())
                    } else {
                        peopleShared.text = getString(R.string.preview_person, StringBuilder().append(ids.size).toString())
                    }
                    viewModel.selectedIds = ids
                }
                separator.visibility = View.VISIBLE
                // getInt returns 0 when "peopleType" is absent, which matches no branch, so the
                // type label keeps its layout text.
                val peopleTypeNumber = requireArguments().getInt("peopleType")
                if (peopleTypeNumber == 1) {
                    peopleType.text = getString(R.string.patient_menu_1)
                } else if (peopleTypeNumber == 2) {
                    peopleType.text = getString(R.string.patient_menu_2)
                } else if (peopleTypeNumber == 3) {
                    peopleType.text = getString(R.string.all_users)
                }
            } else if (requireArguments().getBoolean("allPatients")) {
                val peopleTypeNumber = requireArguments().getInt("peopleType")
                if (peopleTypeNumber == 1) {
                    // The group keyword goes into messageBody rather than selectedIds; 1, 2 and 3
                    // map to "active", "inactive" and "all".
                    viewModel.messageBody = "active"
                    peopleShared.text = getString(R.string.all_active_users)
                } else if (peopleTypeNumber == 2) {
                    viewModel.messageBody = "inactive"
                    peopleShared.text = getString(R.string.all_inactive_users)
                } else if (peopleTypeNumber == 3) {
                    viewModel.messageBody = "all"
                    peopleShared.text = getString(R.string.all_users)
                }
                // The group label already appears in peopleShared, so the separator and the type
                // label are hidden.
                separator.visibility = View.GONE
                peopleType.visibility = View.GONE
            }
        }
        // Tied to the view lifecycle, so the observer is removed with this fragment's view.
        viewModel.messageBroadcasted.observe(viewLifecycleOwner) { messageBroadcasted ->
            if (messageBroadcasted) {
                val toast = Toast(context)
                toast.duration = Toast.LENGTH_LONG
                val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.broadcast_toast, null)
                toast.view = view
                // Places the custom toast near the top of the screen, offset 200 pixels down.
                toast.setGravity(Gravity.TOP, 0, 200)
                toast.show()
                (requireActivity() as BroadcastingActivity).hideKeyboard()
                requireActivity().finish()
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as BaseActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
