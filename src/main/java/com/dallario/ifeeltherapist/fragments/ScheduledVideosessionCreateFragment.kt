/*
 * Builds the screen for scheduling a new video session. It inflates the form and binds its widgets
 * to public fields. Clicks, radio changes and LiveData updates go to shared listener and observer
 * classes, which get this fragment and an integer code that picks their role. The view model holds
 * the selection state and exposes the creation, error, loading, validation and patient-list
 * streams, while the spinner callbacks recompute whether save is enabled.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.ui.listeners.ScheduledSessionCreateClickListener
import app.ui.listeners.ScheduledSessionCreateObserver
import app.ui.listeners.ScheduledSessionRadioListener
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.viewmodels.ScheduledVideosessionCreateViewModel

class ScheduledVideosessionCreateFragment : Fragment() {

    /**
     * Scoped to this fragment by viewModels(), so its selection state and LiveData outlive a
     * recreation of the view.
     */
    val viewModel by viewModels<ScheduledVideosessionCreateViewModel>()

    /**
     * Views are public and lateinit so the external listener and observer classes, given this
     * fragment, can reach them; all are bound in onCreateView before any listener is attached.
     */
    lateinit var platform: RadioGroup
    lateinit var validatedButton: Button
    lateinit var markValidatedButton: Button
    lateinit var  patientList: Spinner
    lateinit var startTimeEdit: EditText
    lateinit var save: Button

    /**
     * Display format is day/month/year with 24-hour hours and minutes; the ISO pattern below adds
     * seconds, milliseconds and a numeric zone offset.
     */
    val dateTimePattern = "dd/MM/yyyy HH:mm"
    val isoDateTimePattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    val maxLength = 40

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val fragmentView = inflater.inflate(R.layout.fragment_scheduled_videosession_create, container, false)

        val startTimeLabel : TextView = fragmentView.findViewById(R.id.start_time)

        platform = fragmentView.findViewById(R.id.platform_group)
        validatedButton = fragmentView.findViewById(R.id.validated)
        markValidatedButton = fragmentView.findViewById(R.id.mark_validated)
        startTimeEdit = fragmentView.findViewById(R.id.start_time_edit)
        patientList = fragmentView.findViewById(R.id.patient_spinner)
        save = fragmentView.findViewById(R.id.save)
        // Save starts disabled; the spinner callbacks turn it on once a start time is entered and
        // selectedPatientId exceeds NO_SELECTION.
        save.isEnabled = false

        // Set platform listener
        platform.setOnCheckedChangeListener(ScheduledSessionRadioListener(this, 0))

        // Set spinner listener
        patientList.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
                // An empty start time, a negative selectedTherapistId, or a selectedPatientId of 0
                // or less keeps save disabled.
                save.isEnabled = viewModel.selectedTherapistId >=0 && startTimeEdit.text.toString() != "" && viewModel.selectedPatientId > NO_SELECTION
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // A null patient list means the load has not delivered yet, so the selection state
                // is left untouched.
                if(viewModel.patients.value != null) {
                    // position indexes straight into patients.value, so the spinner entries must
                    // match that list in order and length or this throws.
                    viewModel.selectedTherapistId = viewModel.patients.value!![position].id
                    save.isEnabled = startTimeEdit.text.toString() != "" && viewModel.selectedPatientId > NO_SELECTION
                }
            }
        });

        // postValue defers delivery to the main thread, and LiveData gives its latest value to
        // observers attached below once the view is started, so the validation observer still
        // receives true.
        viewModel.isValidated.postValue(true)

        // Start time and save click listeners
        startTimeEdit.setOnClickListener(ScheduledSessionCreateClickListener(this, 0))

        save.setOnClickListener(ScheduledSessionCreateClickListener(this, 1))

        // Observable to videosession creation
        viewModel.isCreated.observe(viewLifecycleOwner, ScheduledSessionCreateObserver(this, 0))

        // Observable to error
        viewModel.error.observe(viewLifecycleOwner, ScheduledSessionCreateObserver(this, 1))

        // Observable to loading
        viewModel.loading.observe(viewLifecycleOwner, ScheduledSessionCreateObserver(this, 2))

        // Observable to is validated event
        viewModel.isValidated.observe(viewLifecycleOwner, ScheduledSessionCreateObserver(this, 3))

        // Observable to patients list
        viewModel.patients.observe(viewLifecycleOwner, ScheduledSessionCreateObserver(this, 4))

        // load patient spinner
        viewModel.loadPatients();

        return fragmentView
    }

    companion object {
        /**
         * Ids must be strictly greater than this value to count as chosen.
         */
        val NO_SELECTION = 0

    }

    override fun onResume(){
        super.onResume()
        // Set again on every resume so the title is restored after returning from another screen;
        // the activity is attached during onResume, so the !! holds.
        getActivity()!!.setTitle(getString(R.string.videosession_create))
    }
}
