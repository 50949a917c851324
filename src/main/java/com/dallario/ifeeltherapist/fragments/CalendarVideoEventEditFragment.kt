/*
 * Edits a scheduled video call or an availability slot. onCreateView inflates the form, binds its
 * views, fills two spinners from string resources and, when a "videoEvent" argument is present,
 * decodes its JSON with Gson into the fragment's view model. The view model holds the working
 * state (start and end time, patient id, page index, label), and its LiveData streams go to
 * observers tied to the view lifecycle. Pickers and spinner listeners write into that view model
 * and recompute whether Save is enabled. Save, Cancel and Delete hand control to a click listener,
 * the back stack and the view model's dialog.
 */
package com.dallario.ifeeltherapist.fragments

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.ui.listeners.CalendarEventEditClickListener
import app.ui.listeners.CalendarEventObserver
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.VideoEventBO
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.viewmodels.CalendarVideoEventEditViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The lateinit view fields are bound in onCreateView, so reading them before that call throws.
 */
class CalendarVideoEventEditFragment : Fragment() {

  lateinit var typeOfEventSpinner: Spinner
  lateinit var patientList: Spinner
  lateinit var eventTypeSpinner: Spinner
  lateinit var layoutEventType: LinearLayout
  lateinit var layoutPatient: LinearLayout
  lateinit var save: Button
  lateinit var cancel: TextView
  lateinit var delete: TextView
  lateinit var startTimeEdit: EditText
  /**
   * Pattern for the text shown in the date field, a 24-hour clock ordered day, month, year, then
   * hour and minute.
   */
  val dateFormat = "dd/MM/yyyy HH:mm"
  /**
   * Pattern for the view model's start and end times, with milliseconds and a numeric zone offset
   * such as +0100.
   */
  val isoDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

  val FORMAT_OUT: String get() = dateFormat

  /**
   * The view model is scoped to this fragment, so its state lasts as long as the fragment instance
   * does.
   */
  val viewModel: CalendarVideoEventEditViewModel by viewModels()
  /**
   * Three slots for the event-type labels, in spinner order: regular, trial, couple. They are
   * filled in onCreateView.
   */
  private var eventTypeLabels: Array<String?> = arrayOfNulls(3)
  /**
   * Two slots for the category labels, in spinner order: video event first, available second.
   */
  private var eventCategoryLabels: Array<String?> = arrayOfNulls(2)



  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val v = inflater.inflate(R.layout.fragment_calendar_videoevent_edit, container, false)

    // Labels available on fragment
    eventTypeLabels[0] = getString(R.string.calendar_event_type_regular)
    // The labels must be in place before the adapters below are built, because the adapters are
    // given these arrays.
    eventTypeLabels[1] = getString(R.string.calendar_event_type_trial)
    eventTypeLabels[2] = getString(R.string.calendar_event_type_couple)
    eventCategoryLabels[0] = getString(R.string.calendar_videoevent)
    eventCategoryLabels[1] = getString(R.string.calendar_available)

    // UI components binds
    startTimeEdit = v.findViewById(R.id.date)
    typeOfEventSpinner = v.findViewById(R.id.event_type)
    patientList = v.findViewById(R.id.patient)
    eventTypeSpinner = v.findViewById(R.id.available_or_videoevent)
    layoutEventType = v.findViewById(R.id.layout_event_type)
    layoutPatient = v.findViewById(R.id.layout_patient)
    save = v.findViewById(R.id.ok)
    cancel = v.findViewById(R.id.cancel)
    delete = v.findViewById(R.id.delete)

    // Populate Spinners
    val adapter = ArrayAdapter<String>(
        activity!!,
      R.layout.item_videoevent_spinner,
      eventTypeLabels
    )
    adapter.setDropDownViewResource(R.layout.item_videoevent_spinner)
    typeOfEventSpinner.setAdapter(adapter)

    val eventTypeAdapter = ArrayAdapter<String>(
        activity!!,
      R.layout.item_videoevent_spinner,
      eventCategoryLabels
    )
    eventTypeAdapter.setDropDownViewResource(R.layout.item_videoevent_spinner)
    eventTypeSpinner.adapter = eventTypeAdapter

    // Receives videoEvent extra param
    if (arguments != null) {
      // Without a "videoEvent" argument the view model's times and patient id are not set here.
      if (requireArguments().containsKey("videoEvent")) {
        val videoEventJson = requireArguments().getString("videoEvent")!!
        val videoEventBo = Gson().fromJson<VideoEventBO>(videoEventJson, object :
          TypeToken<VideoEventBO?>() {}.type)
        // The times and patient id are copied out before the event is posted, so Save and the
        // patient listener can read them straight away.
        viewModel.startTime = videoEventBo.startTime
        viewModel.endTime = videoEventBo.timeEnd
        viewModel.patientId = videoEventBo.patientId
        // postValue hands the event to observers later on the main thread, not during this call.
        viewModel.getVideoEventLiveData().postValue(videoEventBo)
      }
    }

    // Updates UI based on view model data
    viewModel.patients.observe(viewLifecycleOwner, CalendarEventObserver(this, 0))
    // Only the string "true" leaves the screen; any other value is shown as a message.
    viewModel.createdSuccessful.observe(viewLifecycleOwner, CalendarEventObserver(this, 1))
    viewModel.error.observe(viewLifecycleOwner, CalendarEventObserver(this, 2))

    viewModel.loading.observe(viewLifecycleOwner, CalendarEventObserver(this, 3))
    viewModel.videoEvent.observe(viewLifecycleOwner, CalendarEventObserver(this, 4))

    // Listeners to each button
    // Save event button
    save.setOnClickListener {
      // Either branch builds the label from the selected patient text, a dash and the shown date.
      viewModel.namePatientDate = patientList.selectedItem.toString()
      if (viewModel.namePatientDate == "NONAME") {
        viewModel.namePatientDate += " - " + startTimeEdit.text.toString()
      } else {
        viewModel.namePatientDate += " - " + startTimeEdit.text.toString()
      }
      // The label is set before the listener runs, so the save path sees the current patient and
      // date.
      CalendarEventEditClickListener(this, 0).onClick(save)
    }

    // Cancel event button
    cancel.setOnClickListener { requireActivity().onBackPressed() }

    // Delete event button
    delete.setOnClickListener { viewModel.showAlertDialog(context) }

    // Start date picker, followed by a time picker
    startTimeEdit.setOnClickListener {
      // The current time gives the pickers their initial values. The time picker opens only after
      // a date is chosen, in 24-hour mode.
      val calendar = Calendar.getInstance()
      DatePickerDialog(requireContext(), { _, year, month, dayOfMonth ->
        TimePickerDialog(requireContext(), { _, hourOfDay, minute ->
          calendar.set(year, month, dayOfMonth, hourOfDay, minute, 0)
          // Zeroing the milliseconds makes the ISO strings end in .000.
          calendar.set(Calendar.MILLISECOND, 0)
          startTimeEdit.setText(SimpleDateFormat(dateFormat, Locale.getDefault()).format(calendar.time))
          viewModel.startTime = SimpleDateFormat(isoDateFormat, Locale.getDefault()).format(calendar.time)
          // The moved event keeps one hour: its end follows the new start.
          calendar.add(Calendar.HOUR, 1)
          // Calendar.add carries into the date, so a start of 23:30 gives an end of 00:30 on the
          // next day.
          viewModel.endTime = SimpleDateFormat(isoDateFormat, Locale.getDefault()).format(calendar.time)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
      }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    // Patient spinner listener
    patientList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
        // If the event already names a patient, or there is no patient list, the event's own
        // patient id is kept. Otherwise the id comes from the patient at the same index as the
        // selected spinner row.
        if(viewModel.videoEvent.value!!.patientName != null || viewModel.patients.value == null || viewModel.patients.value!!.size <= 0) {
          viewModel.patientId = viewModel.videoEvent.value!!.patientId
          // Save needs a chosen date and an event type. In this callback pageIndex is never
          // negative, so the date text decides.
          save.isEnabled = (startTimeEdit.text.toString() != "" && viewModel.pageIndex >= 0)
          return
        }
        viewModel.patientId = viewModel.patients.value!![position].id
        save.isEnabled = (startTimeEdit.text.toString() != "" && viewModel.pageIndex >= 0)
      }

      override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    // Type of event spinner listener (calendar event type)
    typeOfEventSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
        // The position is the index into eventTypeLabels: 0 regular, 1 trial, 2 couple.
        viewModel.pageIndex = position
        save.isEnabled = (startTimeEdit.text.toString() != "" && viewModel.pageIndex >= 0)
      }

      override fun onNothingSelected(parent: AdapterView<*>?) {
        save.isEnabled = (viewModel.pageIndex >= 0 && startTimeEdit.text.toString() != "")
      }
    }

    // Available or video event spinner listener
    eventTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
        // Position 0 is the video-event label. It shows the type and patient sections and sets
        // initialized, while "available" hides both and clears it.
        if (position == FIRST_INDEX) {
          layoutEventType.visibility = View.VISIBLE
          layoutPatient.visibility = View.VISIBLE
          viewModel.initialized = true
        } else {
          layoutEventType.visibility = View.GONE
          layoutPatient.visibility = View.GONE
          viewModel.initialized = false
        }

        // Unlike the other listeners, this check looks only at the date text.
        save.isEnabled = startTimeEdit.text.toString() != ""
      }

      override fun onNothingSelected(parent: AdapterView<*>?) {
        save.isEnabled = (viewModel.pageIndex >= 0 && startTimeEdit.text.toString() != "")
      }
    }
    return v
  }

  override fun onResume() {
    super.onResume()
    // The title is set on each resume, so it comes back when the user returns to this screen.
    activity!!.title = getString(R.string.scheduled_videocalls)
  }

  companion object {
    /**
     * Index of the video-event label in eventCategoryLabels.
     */
    private const val FIRST_INDEX = 0
  }
}
