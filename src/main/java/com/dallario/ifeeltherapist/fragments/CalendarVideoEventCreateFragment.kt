package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import base.BaseFragment
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.viewmodels.CalendarVideoEventCreateViewModel

import java.time.LocalDate
import java.time.ZoneId

import app.util.CommonUtils

class CalendarVideoEventCreateFragment : BaseFragment() {

    val viewModel: CalendarVideoEventCreateViewModel by viewModels()
    lateinit var startTimeInput: EditText
    private lateinit var typeOfEventList: Spinner
    lateinit var patientList: Spinner
    private lateinit var eventTypeList: Spinner
    private lateinit var layoutEventType: View
    private lateinit var layoutPatient: View
    private lateinit var confirmBtn: Button
    private lateinit var cancelLabel: TextView
    var startTime = ""
    var endTime = ""

    val patients: MutableList<PatientBO> = mutableListOf()
    var selectedPatientId: Int? = null
    var selectedEventTypeIndex = DEFAULT_POSITION
    companion object {
        const val DEFAULT_POSITION = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_calendar_videoevent_create, container, false)
    }

    override fun bindViews(root: View) {
        startTimeInput = root.findViewById(R.id.date)
        typeOfEventList = root.findViewById(R.id.event_type)
        patientList = root.findViewById(R.id.patient)
        eventTypeList = root.findViewById(R.id.available_or_videoevent)
        layoutEventType = root.findViewById(R.id.layout_event_type)
        layoutPatient = root.findViewById(R.id.layout_patient)
        confirmBtn = root.findViewById(R.id.ok)
        cancelLabel = root.findViewById(R.id.cancel)
    }

    override fun onResume() {
        super.onResume()
        activity?.title = getString(R.string.scheduled_videocalls)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readSelectedDay()?.apply {
            val defaultStart = atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            startTime = CommonUtils.formatDateTime(defaultStart) ?: ""
            startTimeInput.setText(CommonUtils.formatDateTime(defaultStart))
            val defaultEnd = atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            endTime = CommonUtils.formatDateTime(defaultEnd) ?: ""
        }

        patientList.onItemSelectedListener = patientListener
        typeOfEventList.onItemSelectedListener = typeListener
        eventTypeList.onItemSelectedListener = eventKindListener

        confirmBtn.setOnClickListener(confirmClickListener)
        cancelLabel.setOnClickListener(cancelClickListener)
        startTimeInput.setOnClickListener(startTimeClickListener)

        viewModel.patientsLD.observe(viewLifecycleOwner, patientsObserver)
        viewModel.slotsLD.observe(viewLifecycleOwner, slotsObserver)
        viewModel.statusLD.observe(viewLifecycleOwner, statusObserver)
        viewModel.showWaitLD.observe(viewLifecycleOwner, loadingObserver)
        viewModel.loadData()

        val typeAdapter = ArrayAdapter(
            requireContext(),
            R.layout.item_videoevent_spinner,
            arrayOf(
                getString(R.string.calendar_event_type_regular),
                getString(R.string.calendar_event_type_trial),
                getString(R.string.calendar_event_type_couple)
            )
        )
        typeAdapter.setDropDownViewResource(R.layout.item_videoevent_spinner)
        typeOfEventList.adapter = typeAdapter

        val eventKindAdapter = ArrayAdapter(
            requireContext(),
            R.layout.item_videoevent_spinner,
            arrayOf(
                getString(R.string.calendar_videoevent),
                getString(R.string.calendar_available)
            )
        )
        eventKindAdapter.setDropDownViewResource(R.layout.item_videoevent_spinner)
        eventTypeList.adapter = eventKindAdapter
        eventTypeList.setSelection(1)
    }

    private val patientListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            selectedPatientId = patients.getOrNull(position)?.id
            updateConfirmButton()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    private val typeListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            selectedEventTypeIndex = position
            updateConfirmButton()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            updateConfirmButton()
        }
    }

    private val eventKindListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // Event type and patient are only asked for a video call (first entry)
            val isVideoevent = position == 0
            arrayOf(layoutEventType, layoutPatient).forEach {
                it.visibility = if (isVideoevent) View.VISIBLE else View.GONE
            }
            confirmBtn.isEnabled = startTimeInput.text.isBlank().not()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            updateConfirmButton()
        }
    }

    private val confirmClickListener = View.OnClickListener {
        viewModel.createVideoEvent(
            eventTypeList.selectedItemPosition == DEFAULT_POSITION,
            startTime,
            endTime,
            selectedEventTypeIndex,
            selectedPatientId
        )

    }

    private val cancelClickListener = View.OnClickListener { closeFragment() }

    private val startTimeClickListener = View.OnClickListener {
        val view = activity?.layoutInflater?.inflate(R.layout.picker_date_time, null)
        val picker = view?.findViewById<DateTimePicker>(R.id.dateTimePicker)
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
            .setView(picker)
            .setTitle(getString(R.string.calendar_select_events))

        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getString(R.string.general_confirm)
        ) { dialog1, which ->
            val dateTime = picker?.getValue()?.atSeconds(0) ?: 0L
            startTimeInput.setText(CommonUtils.formatDateTime(dateTime))
            startTime = startTimeInput.text.toString()
            endTime = CommonUtils.formatDateTime(dateTime + 3600 * 1000) ?: ""
            updateConfirmButton()
        }
        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getString(R.string.cancel)
        ) { dialog1, which -> }
        dialog.show()
    }

    fun updateConfirmButton() {
        confirmBtn.isEnabled = startTimeInput.text.isBlank().not() && selectedEventTypeIndex >= 0
    }

    fun readSelectedDay(): LocalDate? {
        val selectedDayValue = arguments?.getString("selectedDay") ?: return null
        return LocalDate.parse(selectedDayValue)
    }

    interface EventActionListener : View.OnClickListener {
        fun onEventAction()
    }

    fun closeFragment() {
        activity?.supportFragmentManager?.popBackStackImmediate(
            CalendarVideoEventCreateFragment::class.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }

    private val patientsObserver: Observer<List<PatientBO>> = Observer {
        patients.clear()
        patients.addAll(viewModel.patientsLD.value ?: emptyList())
        val adapter = ArrayAdapter<String>(
            requireContext(),
            R.layout.item_videoevent_spinner,
            patients.map { it.nickname }
        )
        adapter.setDropDownViewResource(R.layout.item_videoevent_spinner)
        patientList.adapter = adapter
        selectedPatientId = patients.firstOrNull()?.id
        updateConfirmButton()
    }

    private val slotsObserver: Observer<Boolean> = Observer { isAdded ->
        if (isAdded) {
            closeFragment()
        }
    }

    private val statusObserver: Observer<String> = Observer { status ->
        Toast.makeText(context, status, Toast.LENGTH_SHORT).show()
    }

    private val loadingObserver: Observer<Boolean> = Observer { showWait ->
        (activity as? BaseActivity)?.run { if (showWait) showProgress() else hideProgress() }
    }
}
