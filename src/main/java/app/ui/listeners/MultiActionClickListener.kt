/*
 * Routes a click to one of four screens chosen by kind, casting owner and editable to the types
 * that screen needs. A recurring-survey category opens an AchievementDialog with the score's info
 * and title. A calendar day toggles or moves the selected date and then requests that day's
 * events. A profile click asks for confirmation through a LocaleConfirmListener, and any other
 * kind submits a scheduled videosession's edit. If owner, editable and kind don't match, the casts
 * throw a ClassCastException.
 */
package app.ui.listeners

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.ui.AchievementDialog
import app.ui.CustomDialogFragment
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.ScoreCategoryBO
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.domain.VideoSessionBO
import com.dallario.ifeeltherapist.fragments.CalendarFragment
import com.dallario.ifeeltherapist.fragments.ProfileFragment
import com.dallario.ifeeltherapist.fragments.RecurringSurveyScoreCategoryFragment
import com.dallario.ifeeltherapist.fragments.ScheduledVideosessionDetailFragment
import com.kizitonwose.calendarview.model.CalendarDay

class MultiActionClickListener(
        val owner: Fragment,
        val editable: Any,
        val kind: Int
): View.OnClickListener {

    override fun onClick(v: View) {
        when(kind){

            RECURRING -> {
                val fragment = owner as RecurringSurveyScoreCategoryFragment
                val score = editable as ScoreCategoryBO
                // Both amplifyInfo and modalTitle must be non-null, or the !! throws before any
                // dialog is built.
                var dialog: Dialog = AchievementDialog(fragment.requireContext(), fragment.requireActivity() as AppCompatActivity, R.layout.dialog_know_more,
                        score.amplifyInfo!!, score.modalTitle!!, "category",null,null,null,null)
                // The dialog is shown only while the fragment is still added to its activity.
                if (fragment.requireActivity() != null && fragment.isAdded) {
                    dialog!!.show()
                }
            }

            CALENDAR -> {
                //Selection of a new date to load data for it
                val calendarFragment = owner as CalendarFragment
                val calendarDay = editable as CalendarDay
                // Make a copy of the previously selected date, if it exists.
                val oldDate = calendarFragment.viewModel.selectedDate.value
                // Tapping the day that is already selected clears the selection instead of
                // selecting it again.
                if (oldDate == calendarDay.date) {
                    calendarFragment.viewModel.mutableSelectedDate.value = null
                    calendarFragment.calendarView.H(oldDate!!)
                }else {
                    calendarFragment.viewModel.mutableSelectedDate.value = calendarDay.date
                    // Update calendar cell for new selection.
                    calendarFragment.calendarView.H(calendarDay.date)
                    // Update calendar cell for old selection. Only if exists
                    if (oldDate != null) {
                        calendarFragment.calendarView.H(oldDate)
                    }
                }

                //Do actions for current selection
                calendarFragment.requestEventsForDay(calendarDay.date)
            }

            PROFILE -> {
                val fragment = owner as ProfileFragment
                val user = editable as UserBO
                val sureText = fragment.getString(R.string.sure_short)
                val msgText = fragment.getString(R.string.save_confirm)
                // The callback is passed through a shared companion field of CustomDialogFragment
                // rather than the bundle, so it must be set before show, and the last one set is
                // the one used.
                val confirmListener: CustomDialogFragment.ClickCallback = LocaleConfirmListener(
                    fragment,
                    user
                )
                val confirmDialog = CustomDialogFragment()

                val bundle = Bundle()
                bundle.putString("title", sureText)
                bundle.putString("text", msgText)
                bundle.putBoolean("cancel", false)
                confirmDialog.arguments = bundle
                CustomDialogFragment.listener = confirmListener
                confirmDialog.show(fragment.activity!!.supportFragmentManager, "")
            }

            else -> {
                val fragment = owner as ScheduledVideosessionDetailFragment
                val videosession = editable as VideoSessionBO

                // Sends the videosession id as text along with the validation flag, selected
                // index, typed start time and maxLength. isValidated must already hold a value, or
                // the !! throws.
                fragment.viewModel.updateVideosession(
                    videosession.id.toString(),
                    fragment.viewModel.isValidated.value!!,
                    fragment.viewModel.selectedIndex,
                    fragment.startTimeEdit.text.toString(),
                    fragment.maxLength
                )

                // The view model is marked as editing only after the update has been requested.
                fragment.viewModel.editing = true
            }
        }
    }

    companion object {
        /**
         * Any kind other than these three falls through to the videosession branch.
         */
        private const val RECURRING = 0
        private const val CALENDAR = 1
        private const val PROFILE = 2
    }
}
