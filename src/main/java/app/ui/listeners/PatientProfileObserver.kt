/*
 * Fills the patient profile screen from observed data, with one class serving three streams chosen
 * by observerId: the patient object, a sync status string and a progress flag. A patient update
 * writes the text fields and reformats ISO dates into the display pattern. It also shows or hides
 * the video session, journal and insights sections, and attaches ProfileClickListener and
 * FragmentClickListener instances carrying the patient and a numeric action id. After any patient
 * update, a pending profileUpdated flag on the view model is consumed to show a toast.
 */
package app.ui.listeners

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.chat.VideoSessionsAdapter
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.fragments.PatientProfileFragment
import org.joda.time.format.DateTimeFormat

/**
 * Observes the patient profile screen's data: 0 is the patient itself,
 * 1 a message for the activity, anything else the loading state.
 */
class PatientProfileObserver(val fragment: PatientProfileFragment, val observerId: Int) :
    Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (observerId) {
            0 -> {
                val patientBO = o as PatientBO?
                if (fragment.activity != null && fragment.isAdded && patientBO != null) {
                    fragment.nameText.text = patientBO.nickname
                    fragment.planText.text = patientBO.currentPlan
                    try {
                        // Parses activeUntil with isoDateFormat and prints it with dateTimeFormat;
                        // Joda throws IllegalArgumentException for text that does not match, which
                        // is handled below.
                        fragment.activeUntilText.text = DateTimeFormat.forPattern(fragment.dateTimeFormat)
                            .print(DateTimeFormat.forPattern(fragment.isoDateFormat).parseDateTime(patientBO.activeUntil))
                    } catch (ex: IllegalArgumentException) {
                        // Shown as received when it cannot be parsed
                        fragment.activeUntilText.text = patientBO.activeUntil
                    }
                    fragment.nationalityText.text = patientBO.nationality
                    fragment.birthdayText.text = patientBO.birthday
                    // A blank therapyStartDate skips parsing, so the field keeps whatever text it
                    // already had.
                    if (!patientBO.therapyStartDate.isBlank()) {
                        try {
                            fragment.therapyStartDateText.text = DateTimeFormat
                                .forPattern(fragment.dateTimeFormat).print(DateTimeFormat.forPattern(fragment.isoDateFormat).parseDateTime(patientBO.therapyStartDate))
                        } catch (ex: IllegalArgumentException) {
                            // Shown as received when it cannot be parsed
                            fragment.therapyStartDateText.text = patientBO.therapyStartDate
                        }
                    }
                    if (patientBO.videoSessionsRecord != null) {
                        fragment.videocallsLayout.visibility = View.VISIBLE
                        fragment.currentMonthText.text = fragment.getString(
                            R.string.patient_videocalls_done,
                            patientBO.videoSessionsRecord!!.monthVideoSessions
                        )
                        // Remaining calls are the allowance minus the calls done this month,
                        // floored at zero: an allowance of 4 with 6 calls done shows 0, not -2.
                        fragment.remainingVideocallsText.text = fragment.getString(
                            R.string.patient_videocalls_available,
                            (patientBO.videoSessionsRecord!!
                                .videoSessionsLength - patientBO.videoSessionsRecord!!.monthVideoSessions)
                                .coerceAtLeast(0)
                        )
                        // The dropdown and the session list adapter are set up only when at least
                        // one session took place this month.
                        if (patientBO.videoSessionsRecord!!.monthVideoSessions > 0) {
                            fragment.imageDropdown.visibility = View.VISIBLE
                            fragment.imageDropdown.setOnClickListener(FragmentClickListener(fragment, 6))
                            val handler: VideoSessionsAdapter = VideoSessionsAdapter(
                                fragment.requireActivity().layoutInflater,
                                patientBO.videoSessionsRecord!!, fragment.requireContext()
                            )
                            val layoutManager = LinearLayoutManager(fragment.context)
                            fragment.itemsList.layoutManager = layoutManager
                            fragment.itemsList.adapter = handler
                        } else {
                            fragment.imageDropdown.visibility = View.GONE
                        }
                    } else {
                        fragment.videocallsLayout.visibility = View.GONE
                    }
                    fragment.surveyInfoLayout.setOnClickListener(ProfileClickListener(fragment, patientBO, 0))
                    fragment.secondaryAnswersLayout.setOnClickListener(ProfileClickListener(fragment, patientBO, 1))
                    // enableJourneys takes precedence over enableSurveyScores. With journeys, both
                    // sections show and insights uses action 3; with only survey scores, insights
                    // shows with action 4 and the journal is hidden.
                    if (patientBO.enableJourneys) {
                        fragment.journalLayout.visibility = View.VISIBLE
                        fragment.journalLayout.setOnClickListener(
                            ProfileClickListener(patientBO, fragment, 2)
                        )
                        fragment.insightsLayout.visibility = View.VISIBLE
                        fragment.insightsLayout.setOnClickListener(
                            ProfileClickListener(patientBO, fragment, 3)
                        )
                    } else if (patientBO.enableSurveyScores) {
                        fragment.journalLayout.visibility = View.GONE
                        fragment.insightsLayout.visibility = View.VISIBLE
                        fragment.insightsLayout.setOnClickListener(
                            ProfileClickListener(patientBO, fragment, 4)
                        )
                    } else {
                        fragment.journalLayout.visibility = View.GONE
                        fragment.insightsLayout.visibility = View.GONE
                    }
                    fragment.notesLayout.setOnClickListener(ProfileClickListener(fragment, patientBO, 5))
                }
                // This check runs even when the patient was null or the fragment was detached, and
                // resetting the flag first means the toast shows once per time the flag is set.
                if (fragment.viewModel.profileUpdated) {
                    fragment.viewModel.profileUpdated = false
                    Toast.makeText(fragment.activity, R.string.profile_changed_toast, Toast.LENGTH_LONG).show()
                }
            }
            1 -> {
                // A null status is passed unchanged to showSyncStatus.
                val syncStatus = o as String?
                (fragment.activity as BaseActivity).showSyncStatus(syncStatus)
            }
            else -> {
                // The value must be a non-null Boolean for this cast; true shows the activity's
                // progress indicator and false hides it.
                val state = o as Boolean
                if (state) {
                    (fragment.activity as BaseActivity).showProgress()
                } else {
                    (fragment.activity as BaseActivity).hideProgress()
                }
            }
        }
    }

}
