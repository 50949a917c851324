/*
 * Handles clicks on the video-event edit screen, where the constructor's modifier picks the
 * action: 2 deletes the event, 1 leaves the screen, 0 saves the edit, and any other value opens a
 * date picker. Each action reads the loaded event and the chosen times from the fragment's view
 * model and passes them to that view model's methods. The event must therefore be loaded into the
 * view model before any click.
 */
package app.ui.listeners

import android.app.DatePickerDialog
import android.view.View
import androidx.fragment.app.FragmentManager
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.CalendarVideoEventEditFragment
import org.joda.time.format.DateTimeFormat
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * modifier is fixed at construction, so each button needs its own instance of this listener.
 */
class CalendarEventEditClickListener( val fragment:  CalendarVideoEventEditFragment, val modifier:Int) : View.OnClickListener {

override fun onClick( p0: View?) {
    when (modifier) {
        DELETE -> {
    // Deletion is skipped when no event is loaded. Once an event is loaded, its startTime and
    // timeEnd must be non-null, or the !! throws. The flags and -1 values are passed exactly as
    // written.
    if(fragment.viewModel.videoEvent.value!=null)
            fragment.viewModel.deleteVideoEvent(
                fragment.viewModel.videoEvent.value!!.idStart,
                fragment.viewModel.videoEvent.value!!.idEnd,
                fragment.viewModel.videoEvent.value!!.startTime!!,
                fragment.viewModel.videoEvent.value!!.timeEnd!!,internal = false, own = false, -1, -1, -1, null)
}

        // Pops every back-stack entry down to and including the one named after the edit
        // fragment's simple class name. This only works if that entry was added under that name.
        CANCELATION -> fragment.activity!!.supportFragmentManager.popBackStackImmediate(
            CalendarVideoEventEditFragment::class.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )

        EDIT -> {
            // Nothing is saved unless both a new start time and a loaded event exist. The event's
            // stored start time is sent as oldStartTime, so the view model gets both the old and
            // the new time.
            if(fragment.viewModel!=null&&fragment.viewModel.startTime!=null&&fragment.viewModel.videoEvent.value!=null) {
                // patientId is passed only once the view model is initialized.
                if(fragment.viewModel.initialized)
                fragment.viewModel.editVideoEvent(
                    fragment.viewModel.videoEvent.value!!.idStart,
                    fragment.viewModel.videoEvent.value!!.idEnd,
                    fragment.viewModel.startTime,
                    fragment.viewModel.endTime,patientId =  fragment.viewModel.patientId,typeOfEvent=fragment.viewModel.pageIndex,oldStartTime = fragment.viewModel.videoEvent.value!!.startTime
                )
                else
                    fragment.viewModel.editVideoEvent(
                        fragment.viewModel.videoEvent.value!!.idStart,
                        fragment.viewModel.videoEvent.value!!.idEnd,
                        fragment.viewModel.startTime,
                        fragment.viewModel.endTime,patientId = null,typeOfEvent=fragment.viewModel.pageIndex,oldStartTime=fragment.viewModel.videoEvent.value!!.startTime
                    )
            }            }

        else -> {
            // The Calendar sits in a Ref so the box shared with DatePickerListener (created with
            // code 1) can have its element replaced below.
            val cal = Ref.ObjectRef<Calendar>().apply {

                this.element = java.util.Calendar.getInstance()
            }
            val dateListener = DatePickerListener( cal, fragment,
                1
            )
            // The picker opens on the event's current start date, parsed with the fragment's ISO
            // pattern. Joda months run 1-12 but DatePickerDialog expects 0-11, so March (3) is
            // passed as 2.
            val date = DateTimeFormat.forPattern(fragment.isoDateFormat)
                .parseDateTime( fragment.viewModel.videoEvent.value!!.startTime)
            DatePickerDialog( fragment.context!!,
                R.style.TimePicker,
                dateListener,
                date.year,
                date.monthOfYear - 1,
                date.dayOfMonth
            ).let {
                // One second before now keeps today selectable while blocking earlier days.
                it.datePicker.minDate=System.currentTimeMillis() - 1000

                // the latest selectable date is the last day of next month
                cal.element.add(Calendar.MONTH, 1)
                // On 15 January, adding a month gives 15 February, and DAY_OF_MONTH then becomes
                // 28 or 29.
                cal.element.set(
                    Calendar.DAY_OF_MONTH,
                    cal.element.getActualMaximum(Calendar.DAY_OF_MONTH)
                )
                it.datePicker.maxDate = cal.element.getTimeInMillis()
                // After the maximum is read, the shared element is reset to the current time, so
                // it no longer holds the end-of-next-month date.
                cal.element = Calendar.getInstance()
                it.datePicker.firstDayOfWeek = Calendar.MONDAY
                it.show()
            }
        }
    }
}
    companion object {
        protected val EDIT = 0
        protected val DELETE=2
        protected val CANCELATION=1 }
    }
