/*
 * Shows one patient's profile screen, backed by PatientProfileViewModel. onCreateView binds the
 * public view fields and subscribes three PatientProfileObserver instances, each given this
 * fragment and an index, to the patient, error and loading streams. onResume sets the toolbar
 * title, rebuilds the patient from a JSON argument and hands it to the view model, so the profile
 * is reloaded each time the fragment returns to the foreground. The views must be bound before any
 * of those observers fire.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.viewmodels.PatientProfileViewModel
import app.ui.listeners.PatientProfileObserver

class PatientProfileFragment : Fragment() {
	/**
	 * These lateinit views are set only in onCreateView, and reading one earlier throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var nameText: TextView
	lateinit var activeUntilText: TextView
	lateinit var planText: TextView
	lateinit var birthdayText: TextView
	lateinit var nationalityText: TextView
	lateinit var therapyStartDateText: TextView
	lateinit var notesLayout: RelativeLayout
	lateinit var surveyInfoLayout: RelativeLayout
	lateinit var secondaryAnswersLayout: RelativeLayout
	lateinit var journalLayout: RelativeLayout
	lateinit var insightsLayout: RelativeLayout
	lateinit var currentMonthText: TextView
	lateinit var remainingVideocallsText: TextView
	lateinit var videocallsLayout: LinearLayout
	lateinit var itemsList: RecyclerView
	lateinit var imageDropdown: ImageView
	/**
	 * These are date pattern strings. The first is day/month/year with 24-hour time. The second is
	 * an ISO-style timestamp with milliseconds and a numeric zone offset such as +0000.
	 */
	val dateTimeFormat = "dd/MM/yyyy HH:mm"
	val isoDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
	val viewModel by viewModels<PatientProfileViewModel>()

	override fun onCreateView(inflater: LayoutInflater,
	                          container: ViewGroup?,
	                          savedInstanceState: Bundle?): View {
		val view = inflater.inflate(R.layout.fragment_patient_profile,
		                            container,
		                            false)
		nameText = view.findViewById(R.id.name)
		activeUntilText = view.findViewById(R.id.active_until)
		planText = view.findViewById(R.id.plan)
		birthdayText = view.findViewById(R.id.birthday)
		nationalityText = view.findViewById(R.id.nationality)
		therapyStartDateText = view.findViewById(R.id.therapy_start_date)
		notesLayout = view.findViewById(R.id.notes)
		secondaryAnswersLayout = view.findViewById(R.id.secondary_answers)
		journalLayout = view.findViewById(R.id.journal)
		insightsLayout = view.findViewById(R.id.insights)
		surveyInfoLayout = view.findViewById(R.id.survey_info)
		currentMonthText = view.findViewById(R.id.current_month)
		remainingVideocallsText = view.findViewById(R.id.remaining_videocalls)
		itemsList = view.findViewById(R.id.list)
		imageDropdown = view.findViewById(R.id.image_dropdown)
		videocallsLayout = view.findViewById(R.id.layout_videocalls)

		viewModel.patientLiveData.observe(this.viewLifecycleOwner, PatientProfileObserver(this, 0))
		viewModel.error.observe(this.viewLifecycleOwner, PatientProfileObserver(this, 1))
		viewModel.loading.observe(this.viewLifecycleOwner, PatientProfileObserver(this, 2))

		return view
	}

	override fun onResume() {
		super.onResume()
		// The host activity's layout must provide R.id.toolbar holding a TextView
		// R.id.title_custom; otherwise findViewById returns null and this fails.
		val appBar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
		val text = appBar.findViewById<TextView>(R.id.title_custom)
		text.text = getString(R.string.patients_menu)

		val patientToken = object : TypeToken<PatientBO>() {}.type
		// The anonymous TypeToken subclass gives Gson the PatientBO type. The actualPatient
		// argument must be a String, since a missing key gives null and the cast throws.
		viewModel.loadPatient(Gson().fromJson(requireArguments().get("actualPatient") as String, patientToken))
	}

	companion object {
		const val DEFAULT_VALUE = 0
	}
}
