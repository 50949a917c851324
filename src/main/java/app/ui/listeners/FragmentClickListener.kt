/*
 * Handles clicks for many unrelated screens through one class. Each branch casts the stored
 * fragment to the single type it expects, then works on that fragment's views and view model. A
 * mismatched pair of fragment and action code fails with ClassCastException only when the click
 * happens. The branches do one of three things: open a follow-up screen through a fragment
 * transaction with slide animations, go back or scroll a list to the top, or pass input to a view
 * model call. Any code not listed, including negatives and codes above 9, falls to the message
 * search branch.
 */
package app.ui.listeners

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BroadcastingActivity
import com.dallario.ifeeltherapist.fragments.BroadcastingPreviewFragment
import com.dallario.ifeeltherapist.fragments.BroadcastingSelectPatientsFragment
import com.dallario.ifeeltherapist.fragments.CalendarFragment
import com.dallario.ifeeltherapist.fragments.CalendarVideoEventCreateFragment
import com.dallario.ifeeltherapist.fragments.ChangePasswordFragment
import com.dallario.ifeeltherapist.fragments.ContentSharingFragment
import com.dallario.ifeeltherapist.fragments.JournalDetailFragment
import com.dallario.ifeeltherapist.fragments.PatientNotesFragment
import com.dallario.ifeeltherapist.fragments.PatientProfileFragment
import com.dallario.ifeeltherapist.fragments.ProfileFragment
import com.dallario.ifeeltherapist.fragments.RecurringSurveyScoreCategoryFragment
import com.dallario.ifeeltherapist.fragments.SearchMessagesFragment
import java.util.Calendar

// Shared click listener; the action code selects which fragment's click is handled
class FragmentClickListener(private val fragment: Fragment, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                (fragment as BroadcastingMessageFragment).run {
                    // The button is disabled first, so further taps on it do nothing while the
                    // selection screen is being pushed.
                    nextButton.isEnabled = false
                    (requireActivity() as BroadcastingActivity).hideKeyboard()
                    val selectFragment = BroadcastingSelectPatientsFragment()
                    val bundle = Bundle()
                    // An empty message adds no key at all, so the next screen finds the "message"
                    // argument absent rather than blank.
                    if (messageInput.text.toString().isNotEmpty()) {
                        bundle.putString("message", messageInput.text.toString())
                    }
                    selectFragment.arguments = bundle
                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    transaction.add(R.id.container, selectFragment)
                    transaction.addToBackStack("")
                    transaction.commitAllowingStateLoss()
                }
            }
            1 -> {
                (fragment as BroadcastingPreviewFragment).run {
                    // Sends the selected ids, the typed text and the stored message body in one
                    // call. This branch does no navigation itself.
                    viewModel.broadcastMessage(viewModel.selectedIds, messageInput.text.toString(), viewModel.messageBody)
                }
            }
            2 -> {
                (fragment as CalendarFragment).run {
                    val updateFragment = CalendarVideoEventCreateFragment()

                    // With no day chosen, the create screen gets no arguments at all. Otherwise
                    // the day is passed as its toString form.
                    if (viewModel.selectedDay.value != null) {
                        val bundle = Bundle()
                        bundle.putString("selectedDay", viewModel.selectedDay.value!!.toString())
                        updateFragment.arguments = bundle
                    }

                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    // This branch uses replace, unlike the other navigation branches. The
                    // calendar's view is therefore torn down while the create screen is shown and
                    // rebuilt when Back pops this entry.
                    transaction.replace(R.id.container, updateFragment)
                    transaction.addToBackStack(CalendarVideoEventCreateFragment::class.simpleName)
                    transaction.commitAllowingStateLoss()
                }
            }
            3 -> {
                (fragment as ContentSharingFragment).run {
                    contentList.smoothScrollToPosition(0)
                }
            }
            4 -> {
                (fragment as JournalDetailFragment).run {
                    requireActivity().onBackPressed()
                }
            }
            5 -> {
                (fragment as PatientNotesFragment).run {
                    notesList.smoothScrollToPosition(0)
                }
            }
            6 -> {
                (fragment as PatientProfileFragment).run {
                    // Each tap toggles the items list, and the arrow icon is flipped to match the
                    // new state.
                    if (itemsList.visibility == View.VISIBLE) {
                        imageDropdown.setImageResource(R.drawable.ic_dropdown)
                        itemsList.visibility = View.GONE
                    } else {
                        imageDropdown.setImageResource(R.drawable.ic_dropup)
                        itemsList.visibility = View.VISIBLE
                    }
                }
            }
            7 -> {
                (fragment as ProfileFragment).run {
                    val changePasswordFragment = ChangePasswordFragment()
                    val bundle = Bundle()
                    if (viewModel.user.value != null) {
                        // String concatenation turns the id into text. With no user loaded, the
                        // bundle stays empty.
                        bundle.putString("userId", "" + viewModel.user.value!!.id)
                    }
                    changePasswordFragment.arguments = bundle
                    // activity!! throws if the profile fragment is no longer attached.
                    activity!!.run {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(
                            R.anim.enter_from_right, R.anim.exit_to_left,
                            R.anim.enter_from_left, R.anim.exit_to_right
                        )
                        transaction.add(R.id.container, changePasswordFragment)
                        transaction.addToBackStack("")
                        transaction.commitAllowingStateLoss()
                    }
                }
            }

            8 -> {
                (fragment as RecurringSurveyScoreCategoryFragment).run {
                    requireActivity().onBackPressed()
                }
            }
            9 -> {
                (fragment as ScheduledVideocallDetailFragment).run {
                    // Open a date picker preset to today
                    val calendar = Calendar.getInstance()
                    // Calendar.getInstance gives the current date in the default time zone, so the
                    // dialog opens on today. Calendar.MONTH is zero-based, which is what
                    // DatePickerDialog expects, so it is passed through unchanged (for example,
                    // March is 2).
                    val listener = DatePickerListener(calendar, this, 3)
                    val pickerContext = context!!
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH)
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    DatePickerDialog(pickerContext, R.style.TimePicker, listener, year, month, day).show()
                }
            }
            else -> {
                (fragment as SearchMessagesFragment).run {
                    val query = text.text.toString()
                    // requireArguments throws if the fragment has no arguments. The String cast
                    // throws if "channelId" is missing or holds another type. An empty query is
                    // still sent.
                    viewModel.searchMessages(requireArguments().get("channelId") as String, query)
                }
            }
        }
    }
}
