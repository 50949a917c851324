/*
 * Builds the screen for creating a scheduled videocall. Fragment arguments seed the view model,
 * and its success, error and loading streams plus three control clicks go to shared observer and
 * listener classes. Each of those classes gets this fragment and an integer code.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.ui.listeners.ScheduledVideocallClickListener
import app.ui.listeners.ScheduledVideocallObserver
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.viewmodels.ScheduledVideocallCreateViewModel

class ScheduledVideocallCreateFragment : Fragment() {
    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Public so the external listener and observer classes can reach them; assigned in
     * onCreateView and unusable before it runs.
     */
    lateinit var startTimeEdit: EditText
    lateinit var saveButton: Button
    lateinit var cancelButton: Button
    val viewModel: ScheduledVideocallCreateViewModel by viewModels()
    /**
     * Day/month/year with 24-hour time; the server pattern adds seconds, milliseconds and a zone
     * offset.
     */
    val dateTimePattern = "dd/MM/yyyy HH:mm"
    val serverDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_scheduled_videocall_create, container, false)
        startTimeEdit = view.findViewById(R.id.date)
        saveButton = view.findViewById(R.id.ok)
        // Save starts disabled; nothing in this method enables it.
        saveButton.isEnabled = false
        cancelButton = view.findViewById(R.id.cancel)
        if (arguments != null) {
            if (arguments?.containsKey("conversationId")!!) {
                val id = arguments?.getString("conversationId")!!
                // The id goes into a LiveData value, while nickname below is a plain property.
                viewModel.conversationId.value = id
            }
        }
        if (arguments != null) {
            if (arguments?.containsKey("nickname")!!) {
                viewModel.nickname = arguments?.getString("nickname")!!
            }
        }
        // The second argument selects which handler the shared observer/listener runs.
        viewModel.createdSuccessfully.observe(viewLifecycleOwner, ScheduledVideocallObserver(this, 0))
        viewModel.error.observe(viewLifecycleOwner, ScheduledVideocallObserver(this, 1))
        viewModel.loading.observe(viewLifecycleOwner, ScheduledVideocallObserver(this, 2))
        // Click codes are a separate set from observer codes: 0 save, 1 cancel, 2 the start-time
        // field.
        saveButton.setOnClickListener(ScheduledVideocallClickListener(this, 0))
        cancelButton.setOnClickListener(ScheduledVideocallClickListener(this, 1))
        startTimeEdit.setOnClickListener(ScheduledVideocallClickListener(this, 2))
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the title returns whenever this fragment comes back to the
        // foreground.
        activity!!.setTitle(getString(R.string.scheduled_videocalls))
    }

    /**
     * One object can both handle a click and receive an hour and minute.
     */
    interface OnDateTimeSetListener : View.OnClickListener {
        fun onDateTimeSet(h: Int, m: Int)
    }
}
